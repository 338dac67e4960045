/*
 * Carries JSON call requests and responses between native code and a web page, each outgoing
 * message being the prefix followed by one JSON object. Outgoing requests take ids from a counter,
 * and when a callback is given it is kept under that id until a response with the same id arrives.
 * Incoming text from postMessage is posted to the looper handler, parsed, and then either run by a
 * registered handler (if it has "method") or matched to a waiting callback. While disabled,
 * outgoing messages wait in a queue that Pump sends, in order, once the bridge is enabled again.
 */
package com.calsania.rooplay.javascriptbridge

import android.os.Handler
import android.util.Log
import android.webkit.JavascriptInterface
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList
import java.util.Queue
import kotlin.reflect.KCallable

class JavaScriptBridge(private val _prefix: String, private val _looperHandler: Handler) {

	/**
	 * Waiting callback for one request, stored in _queue under the request id.
	 */
	private class Item(var id: Int, var callback: ((result: Any?, error: String?) -> Unit)?)

	/**
	 * Last id handed out; NextId increments before returning, so the first id is 1, and Reset
	 * starts the count again.
	 */
	private var _counter: Int = 0
	private val _queue = HashMap<Int, Item>()
	private val _callHandlers = HashMap<String, KCallable<*>>()
	var SendDelegate: ((message: String) -> Unit) = {}
	private var _isEnabled = true
	private val _sendQueue: Queue<String> = LinkedList()

	val prefix: String
		get() = _prefix

	var IsEnabled: Boolean
		get() = _isEnabled
		set(isEnabled) {
			// Only a real change is handled, so Pump runs only on a switch from disabled to
			// enabled.
			if (isEnabled == _isEnabled) {
				return
			}
			_isEnabled = isEnabled

			if (_isEnabled) {
				Pump()
			}
		}

	@JavascriptInterface
	fun postMessage(message: String) {
		// DoReceive runs later on the handler's looper thread, not on the thread that WebView
		// calls this method on.
		_looperHandler.post{
			DoReceive(message)
		}
	}

	fun SetHandler(method: String, handler: KCallable<*>) {
		_callHandlers[method] = handler
	}

	fun UnsetHandler(method: String) {
		_callHandlers.remove(method)
	}

	/**
	 * An id is used up even without a callback; hasResult tells the other side whether it should
	 * reply at all.
	 */
	fun SendCallRequest(method: String, parameters: Array<out Any?>, callback: ((result: Any?, error: String?) -> Unit)?) {
		val id = NextId()
		val hasResult = callback != null
		if (hasResult) {
			val item = Item(id, callback)
			_queue[item.id] = item
		}

		val parametersJson = JSONArray()
		var i = 0
		for (p in parameters) {
			parametersJson.put(i++, p)
		}
		val json = JSONObject()
		json.put("source", _prefix)
		json.put("id", id)
		json.put("method", method)
		json.put("parameters", parametersJson)
		json.put("hasResult", hasResult)
		DoSend(json)
	}

	fun Reset() {
		_counter = 0
		_queue.clear()
		ClearSendQueue()
	}

	fun ClearSendQueue() {
		_sendQueue.clear()
	}

	fun Pump() {
		// IsEnabled is checked on every pass, so if SendDelegate disables the bridge, the
		// remaining messages stay queued.
		while(IsEnabled && _sendQueue.size > 0) {
			val msg = _sendQueue.poll()
			if (msg != null) {
				SendDelegate(msg)
			}
		}
	}

	fun SendCallResponse(request: JSONObject, result: Any?, error: String?) {
		val json = JSONObject()
		json.put("source", _prefix)
		json.put("id", request.getInt("id"))
		json.put("result", result)
		json.put("error", error)
		DoSend(json)
	}

	fun HandleCallRequest(request: JSONObject) {
		val method = request.getString("method")
		val handler = _callHandlers[method]
		if (handler == null) {
			SendCallResponse(request, null, "no-handler")
			return
		}

		val parametersJson = request.getJSONArray("parameters")

		// Example: a handler with 2 parameters and a request with 3 copies only the first 2; a
		// request with 1 builds an array of 1, which the check below rejects.
		val parameterCount = Math.min(handler.parameters.size, parametersJson.length())
		val parameters = arrayOfNulls<Any>(parameterCount)
		for (i in 0 until parameters.size) {
			parameters[i] = parametersJson[i]
		}
		if (handler.parameters.size > parameters.size) {
			SendCallResponse(request, null, "invalid parameter count")
			return
		}

		// Exceptions from the handler are caught; "exception" is only reported when a result was
		// requested, and with hasResult false no response is sent in any case.
		var result: Any? = null
		var hasError = false
		try {
			result = handler.call(*parameters)
		} catch (ex: Exception) {
			hasError = true
		}

		if (request.getBoolean("hasResult")) {
			if (hasError) {
				SendCallResponse(request, null, "exception")
				return
			}

			SendCallResponse(request, result, null)
		}
	}

	fun HandleCallResponse(response: JSONObject) {
		val id = response.getInt("id")
		// Ids without a stored callback, or already answered, are ignored.
		if (!_queue.containsKey(id)) {
			return
		}

		try {
			val item = _queue[id]
			if (item != null) {
				val callback = item.callback
				if (callback != null) {
					// Result and error reach the callback as strings or null; an exception thrown
					// by the callback is logged, and the entry is removed in either case.
					callback(response.optString("result", null), response.optString("error", null))
				}
			}
		} catch (ex: Exception) {
			Log.e("JavaScriptBridge", "call response", ex)
		}

		_queue.remove(id)
	}

	fun DoSend(call: JSONObject) {
		// Adding the prefix lets DoReceive on the same channel recognise and skip this side's own
		// messages.
		val message = _prefix + call.toString()
		if (!IsEnabled) {
			_sendQueue.add(message)
			return
		}

		SendDelegate(message)
	}

	fun DoReceive(message: String) {
		// messages carrying our own prefix are ignored; otherwise the JSON
		// starts at the first '{' of the message, and messages without valid JSON are dropped
		val index = message.indexOf(_prefix)
		if (index != -1) {
			return
		}

		val start = message.indexOf("{")
		if (start == -1) {
			return
		}
		val data = message.substring(start)

		try {
			val json = JSONObject(data)
			if (!json.has("method")) {
				HandleCallResponse(json)
			}
			else {
				HandleCallRequest(json)
			}
		} catch (ex: JSONException) {
			Log.e("JavaScriptBridge", "receive", ex)
		}
	}

	private fun NextId(): Int {
		_counter++
		return _counter
	}
}
