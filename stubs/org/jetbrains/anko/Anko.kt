// Stand-in for the few Anko helpers that the app calls (Anko is not served): a real alert dialog
// with the message, a view's background colour, and an ACTION_VIEW intent that answers false
// when nothing can open it.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View

fun Context.alert(message: CharSequence): AlertDialog.Builder =
    AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(colour) = setBackgroundColor(colour)

fun Context.browse(url: String): Boolean {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    } catch (exception: ActivityNotFoundException) {
        return false
    }
}
