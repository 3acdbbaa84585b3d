/*
 * Runs speech recognition for the reading screen and has the server match the result.
 * SpeechRecognizeManager stores the ad detail, the expected text and the type, then starts the
 * Baidu recogniser or the platform AsrRecognizer held in AsrManager. AsrRecognizer's events reach
 * AsrStatusCallback, which reports ready, begin and mapped failure codes to the activity. It
 * passes non-empty text through AsrResultListener to match, whose server answer goes to
 * resultListener.
 */
package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.lansalix.ad.bean.response.MatchContentResultBean
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.ui.activity.SpeechVoiceActivity

/** The reading screen's recognisers and where their text goes. */
class AsrManager {
    var activity: SpeechVoiceActivity? = null
    var recognizer: AsrRecognizer? = null
    var baiduRecognizer: BaiduRecognizer? = null
    var listener: AsrResultListener? = null
}

/** Recognises what the user reads (the Baidu recogniser when mVoicePlatForm is 1) and has the server match it. */
class SpeechRecognizeManager {
    var adDetail: SingleAdDetailBean? = null
    var activity: SpeechVoiceActivity? = null
    var resultListener: VoiceRecognizeListener? = null
    private val asrManager = AsrManager()
    private var text = ""
    private var type = 0

    fun getAsrManager() = asrManager

    /**
     * With platform 1 but no Baidu recogniser built, both start and stop fall back to the platform
     * recogniser, since both use this same test.
     */
    private fun useBaidu() = SpeechVoice.mVoicePlatForm == 1 && asrManager.baiduRecognizer != null

    /** type 0: reading, 1: help-read. */
    fun startRecognize(detail: SingleAdDetailBean, text: String, type: Int) {
        adDetail = detail
        this.text = text
        this.type = type
        // The stored text and type are not given to the recogniser; match later sends them as
        // "content" and "type".
        if (useBaidu()) asrManager.baiduRecognizer?.start() else asrManager.recognizer?.start()
    }

    fun stop() {
        if (useBaidu()) asrManager.baiduRecognizer?.stop() else asrManager.recognizer?.stop()
    }

    /** The server's answer reaches onMatchResult, or onVoiceFailed with its code (2100 when the call fails). */
    fun match(recognized: String) {
        // Until startRecognize has run, adDetail is null and the result is dropped with no
        // callback.
        val detail = adDetail ?: return
        val json = JsonUtils.toJson(
            mapOf("logId" to detail.data.logId, "adId" to detail.data.adId, "text" to recognized, "content" to text, "type" to type)
        )
        AppUtils.postWithType(ApiUrls.MATCH_URL, json, object : DataCallback<MatchContentResultBean> {
            override fun getDataFail(errMsg: String?, code: Int) {
                // A code of -1 is reported as 2100, the code AsrStatusCallback gives network and
                // server errors; any other code passes through unchanged.
                resultListener?.onVoiceFailed(if (code == -1) 2100 else code)
            }

            override fun getDataSuccess(data: MatchContentResultBean?) {
                resultListener?.onMatchResult(data)
            }
        }, MatchContentResultBean::class.java)
    }
}

/** A recognised text goes to the match. */
class AsrResultListener(private val manager: SpeechRecognizeManager) {
    fun onResult(text: String) = manager.match(text)
}

/** The recogniser's states for the reading screen; its errors become the screen's failure codes. */
class AsrStatusCallback(private val asrManager: AsrManager, private val activity: SpeechVoiceActivity) {
    fun onReady() = activity.onVoiceStart()

    fun onBegin() = activity.onReadingStart()

    fun onError(error: Int) {
        // Each error reaches the activity twice, first as the recogniser's code and then as the
        // screen's code; for example, ERROR_NETWORK_TIMEOUT gives onVoiceFailed(2100).
        activity.onVoiceError(error)
        activity.onVoiceFailed(
            when (error) {
                SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_SERVER -> 2100
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> 3101
                SpeechRecognizer.ERROR_NO_MATCH -> 7001
                else -> 9001
            }
        )
    }

    fun onResult(text: String) {
        // Both recognisers report an empty text when no result came, and that text becomes
        // ERROR_NO_MATCH, so the failure code is 7001.
        if (text.isEmpty()) onError(SpeechRecognizer.ERROR_NO_MATCH) else asrManager.listener?.onResult(text)
    }
}

/** Hands on to the platform's SpeechRecognizer. */
class AsrRecognizer(private val context: Context, val callback: AsrStatusCallback) : RecognitionListener {
    private var recognizer: SpeechRecognizer? = null

    fun start() {
        // The recogniser is created on the first start and reused after that, so its listener is
        // registered only once.
        val r = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(this)
            recognizer = it
        }
        r.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
        )
    }

    fun stop() {
        recognizer?.stopListening()
    }

    override fun onReadyForSpeech(params: Bundle?) = callback.onReady()
    override fun onBeginningOfSpeech() = callback.onBegin()
    override fun onError(error: Int) = callback.onError(error)
    override fun onResults(results: Bundle?) =
        callback.onResult(results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: "")

    /**
     * The screen needs only ready, begin, error and final results, so partial results and audio
     * levels are ignored.
     */
    override fun onEndOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onPartialResults(partialResults: Bundle?) {}
    override fun onEvent(eventType: Int, params: Bundle?) {}
}
