package com.lansalix.ad.entrance

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.widget.ProgressBar
import com.lansalix.ad.bean.response.LoginResult
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.replacelib.ofs.ApiUrls
import com.lansalix.ad.replacelib.ofs.AppUtils

/** What the module tells its caller: success with the read's log id, errors (1001 login/detail, 4001 read). */
interface VoiceResultListener {
    fun voiceError(code: Int, msg: String)
    fun voiceSuccess(logId: String)
    fun closeMediaVoice()
}

/**
 * The module's entry. start() logs in; for page flag 2 the ad detail then opens the reading screen,
 * for 3 the web page.
 */
object SpeechVoice {
    lateinit var application: Application
    var mVoiceResultListener: VoiceResultListener? = null
    var mActivity: Activity? = null
    var mOpenPageFlag = 0
    var mLoginBack = true
    var mCurrentAdDetailBean: SingleAdDetailBean? = null
    /** 1: the Baidu recogniser, else the platform's. */
    var mVoicePlatForm = 0
    private var loading: Dialog? = null

    fun start(activity: Activity, openPageFlag: Int, listener: VoiceResultListener?) {
        application = activity.application
        mActivity = activity
        mOpenPageFlag = openPageFlag
        mVoiceResultListener = listener
        mLoginBack = false
        loading = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
        AppUtils.postWithType(ApiUrls.LOGIN_URL, "", LoginCallback(), LoginResult::class.java)
    }

    fun getDetailData() {
        AppUtils.postWithType(ApiUrls.DETAIL_URL, "", DetailDataCallback(), SingleAdDetailBean::class.java)
    }

    fun dismissLoading() {
        loading?.dismiss()
        loading = null
    }
}
