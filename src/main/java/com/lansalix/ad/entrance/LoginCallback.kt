/*
 * Handles the login response. Failure follows the same error path as the detail callback. Success
 * saves the token, user flag, track id and channel info through SpeechUtils.putValue, then either
 * chains into SpeechVoice.getDetailData or hides loading.
 */
package com.lansalix.ad.entrance

import com.lansalix.ad.bean.response.LoginResult
import com.lansalix.ad.replacelib.ofs.DataCallback
import com.lansalix.ad.replacelib.ofs.DebugConfig
import com.lansalix.ad.replacelib.ofs.SpeechUtils

internal class LoginCallback : DataCallback<Any> {

    override fun getDataFail(errMsg: String?, code: Int) {
        SpeechVoice.dismissLoading()
        SpeechVoice.mVoiceResultListener?.voiceError(1001, errMsg ?: "")
        SpeechVoice.mLoginBack = true
        if (DebugConfig.isDebug) {
            SpeechUtils.logError(errMsg)
        }
    }

    override fun getDataSuccess(data: Any?) {
        // Set before the cast, so it is true even when data is not a LoginResult.
        SpeechVoice.mLoginBack = true

        (data as? LoginResult)?.let {
            SpeechUtils.putValue("speech_token", it.data.token)
            SpeechUtils.putValue("speech_is_new_user", it.data.isNewUser)
            SpeechUtils.putValue("speech_track_id", it.data.trackId)
            SpeechUtils.putValue("channel_app_name", it.data.resourceName)
            SpeechUtils.putValue("channel_app_logo", it.data.resourceLogo)
            // 2 opens the speech page, 3 the web page; both need the ad detail first
            if (SpeechVoice.mOpenPageFlag == 2 || SpeechVoice.mOpenPageFlag == 3) {
                SpeechVoice.getDetailData()
                // Returning here leaves loading visible; DetailDataCallback hides it when the
                // detail request ends.
                return
            }
        }
        // Reached when data is not a LoginResult or the flag is neither 2 nor 3.
        SpeechVoice.dismissLoading()
    }
}
