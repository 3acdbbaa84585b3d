/*
 * Handles the ad-detail request result. On failure it hides loading, reports error 1001 to
 * SpeechVoice.mVoiceResultListener and logs the message in debug mode. On success it opens the
 * page chosen by SpeechVoice.mOpenPageFlag. Both paths set SpeechVoice.mLoginBack to true.
 */
package com.lansalix.ad.entrance

import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.replacelib.ofs.DataCallback
import com.lansalix.ad.replacelib.ofs.DebugConfig
import com.lansalix.ad.replacelib.ofs.SpeechUtils
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity

internal class DetailDataCallback : DataCallback<Any> {
    override fun getDataFail(errMsg: String?, code: Int) {
        SpeechVoice.dismissLoading()
        SpeechVoice.mVoiceResultListener?.voiceError(1001, errMsg ?: "")
        if (DebugConfig.isDebug) {
            SpeechUtils.logError(errMsg)
        }
        SpeechVoice.mLoginBack = true
    }

    override fun getDataSuccess(data: Any?) {
        SpeechVoice.dismissLoading()
        SpeechVoice.mLoginBack = true
        // Without a held activity the result is dropped after loading is hidden, so no page opens.
        if (SpeechVoice.mActivity == null) return
        if (data != null) {
            // 2 opens the speech page, 3 the web page
            when (SpeechVoice.mOpenPageFlag) {
                2 -> {
                    // Only this branch stores the detail on SpeechVoice; the web branch passes it
                    // straight to the page, and any other flag value opens nothing.
                    SpeechVoice.mCurrentAdDetailBean = data as SingleAdDetailBean?
                    SpeechVoiceActivity.launch(SpeechVoice.mActivity!!, SpeechVoice.mCurrentAdDetailBean, 0)
                }
                3 -> {
                    SpeechWebLocationActivity.launch(
                        SpeechVoice.mActivity!!,
                        "https://h5.adservice.example/",
                        "",
                        "",
                        true,
                        data as SingleAdDetailBean?
                    )
                }
            }
        }
    }
}
