/*
 * Exercises JavaScriptBridge without a WebView: SendDelegate collects each outgoing string, Page
 * supplies handlers by method reference, and receive posts a message and then idles the main
 * looper. Every outgoing string is the prefix "react" followed by JSON, which lastSent strips
 * before parsing. The tests cover answers to page requests, dropped input, callbacks matched by
 * id, and the queue that holds sends while the bridge is off.
 */
package com.calsania.rooplay.javascriptbridge

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JavaScriptBridgeTest {
    /**
     * greet records the name and returns a greeting; fail throws, which leads to the exception
     * answer.
     */
    class Page {
        var greeted: String? = null

        fun greet(name: String): String {
            greeted = name
            return "hi $name"
        }

        fun fail(): Unit = throw IllegalStateException("broken")
    }

    private val page = Page()
    private val sent = mutableListOf<String>()
    private val bridge = JavaScriptBridge("react", Handler(Looper.getMainLooper())).also {
        it.SendDelegate = { message -> sent += message }
        it.SetHandler("greet", page::greet)
        it.SetHandler("fail", page::fail)
    }

    private fun receive(message: String) {
        bridge.postMessage(message)
        // The bridge handles messages on the handler's looper, so without idling nothing would
        // have been sent when the assertion runs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun lastSent() = JSONObject(sent.last().removePrefix("react"))

    @Test
    fun requestsRunTheirHandlerAndAreAnsweredWithTheResultOrAnError() {
        receive("""{"id":1,"method":"greet","parameters":["Ann"],"hasResult":true}""")
        // An answer repeats the request id and names the prefix as its source.
        assertEquals("""react{"source":"react","id":1,"result":"hi Ann"}""", sent.last())

        receive("""{"id":2,"method":"nope","parameters":[],"hasResult":true}""")
        assertEquals("no-handler", lastSent().getString("error"))
        // greet takes one parameter, so a call with none is answered with invalid parameter count;
        // a throwing handler gets exception, still under the request's id.
        receive("""{"id":3,"method":"greet","parameters":[],"hasResult":true}""")
        assertEquals("invalid parameter count", lastSent().getString("error"))
        receive("""{"id":4,"method":"fail","parameters":[],"hasResult":true}""")
        assertEquals("exception", lastSent().getString("error"))
        assertEquals(4, lastSent().getInt("id"))

        // With hasResult false the handler runs but nothing is sent, so the count stays at four.
        receive("""{"id":5,"method":"greet","parameters":["Bo"],"hasResult":false}""")
        assertEquals("Bo", page.greeted)
        assertEquals(4, sent.size)

        // A message that itself starts with the prefix is neither handled nor answered.
        receive("""react{"id":6,"method":"greet","parameters":["Cy"],"hasResult":true}""")
        assertEquals("Bo", page.greeted)
        assertEquals(4, sent.size)
    }

    @Test
    fun plainStringsAndMalformedJsonAreDroppedAndLaterRequestsStillAnswered() {
        // A plain string, broken JSON and an empty object are dropped silently and leave the
        // bridge working.
        receive("hello")
        receive("{not json")
        receive("{}")
        assertTrue(sent.isEmpty())
        receive("""{"id":1,"method":"greet","parameters":["Ann"],"hasResult":true}""")
        assertEquals("hi Ann", lastSent().getString("result"))
    }

    @Test
    fun aResponseRunsTheCallbackOfItsIdOnce() {
        val results = mutableListOf<Any?>()
        // Outgoing ids start at 1, so init is 1 and other is 2; the response for id 1 runs init's
        // callback, a repeat of it runs nothing, and other is never answered so never runs.
        bridge.SendCallRequest("init", arrayOf()) { result, error -> results += result; assertNull(error) }
        bridge.SendCallRequest("other", arrayOf()) { _, _ -> results += "other" }
        receive("""{"id":1,"result":"ready"}""")
        receive("""{"id":1,"result":"again"}""")
        assertEquals(listOf<Any?>("ready"), results)
    }

    @Test
    fun sendsQueueWhileOffAndGoOutInOrderWhenOnAndResetDropsThem() {
        // While disabled, sends are held; enabling sends them in order with ids 1 and 2.
        bridge.IsEnabled = false
        bridge.SendCallRequest("a", arrayOf(1), null)
        bridge.SendCallRequest("b", arrayOf(), null)
        assertTrue(sent.isEmpty())
        bridge.IsEnabled = true
        assertEquals(listOf("a" to 1, "b" to 2), sent.map { JSONObject(it.removePrefix("react")).let { json -> json.getString("method") to json.getInt("id") } })

        bridge.IsEnabled = false
        bridge.SendCallRequest("c", arrayOf(), null)
        // Reset drops the held request c and restarts ids, so the next send, d, gets id 1 again.
        bridge.Reset()
        bridge.IsEnabled = true
        assertEquals(2, sent.size)
        bridge.SendCallRequest("d", arrayOf(), null)
        assertEquals(1, lastSent().getInt("id"))
    }
}
