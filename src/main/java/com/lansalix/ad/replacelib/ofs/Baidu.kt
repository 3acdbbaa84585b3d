/*
 * Connects the Baidu speech SDK to the callback the platform recogniser uses. BaiduRecognizer
 * creates an "asr" EventManager with its listener registered, and start and stop send that manager
 * its commands. BaiduEventListener turns ready, begin and finish events into
 * RecognizerEventAdapter calls, which go on to the AsrRecognizer's AsrStatusCallback.
 */
package com.lansalix.ad.replacelib.ofs

import android.content.Context
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import org.json.JSONObject

/** The Baidu recogniser's events, told to the platform recogniser's callback so both paths report alike. */
class RecognizerEventAdapter(private val recognizer: AsrRecognizer) {
    fun onReady() = recognizer.callback.onReady()
    fun onBegin() = recognizer.callback.onBegin()
    fun onError(error: Int) = recognizer.callback.onError(error)
    fun onResult(text: String) = recognizer.callback.onResult(text)
}

class BaiduEventListener(private val adapter: RecognizerEventAdapter) : EventListener {
    override fun onEvent(name: String, params: String?, data: ByteArray?, offset: Int, length: Int) {
        // Event names other than these three are ignored.
        when (name) {
            "asr.ready" -> adapter.onReady()
            "asr.begin" -> adapter.onBegin()
            "asr.finish" -> {
                // A finish event without params is read as an empty object, so the error is 0 and
                // an empty text is reported; AsrStatusCallback.onResult turns an empty text into
                // ERROR_NO_MATCH.
                val json = JSONObject(params ?: "{}")
                val error = json.optInt("error")
                if (error != 0) adapter.onError(error)
                else adapter.onResult(json.optJSONArray("results_recognition")?.optString(0) ?: "")
            }
        }
    }
}

class BaiduRecognizer(context: Context, val eventListener: EventListener) {
    var eventManager: EventManager? = EventManagerFactory.create(context, "asr").apply { registerListener(eventListener) }

    init {
        // This is a companion field, so it is shared by every instance and set on each
        // construction.
        initialized = true
    }

    fun start() = eventManager?.send("asr.start", "{}", null, 0, 0)

    fun stop() = eventManager?.send("asr.stop", "{}", null, 0, 0)

    companion object {
        var initialized = false
        var kwsLoaded = false
    }
}

/** Frees what the Baidu SDK keeps between recognisers: its wake-word state. */
object BaiduAsrHelper {
    fun release() {
        BaiduRecognizer.kwsLoaded = false
    }
}
