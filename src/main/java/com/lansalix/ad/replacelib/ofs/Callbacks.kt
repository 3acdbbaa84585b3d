/*
 * Callbacks for server calls. The callbacks that hold the activity store each successful answer in
 * an activity field and only log failures. ReportCallback and its subclasses log both outcomes
 * under a fixed name. DownloadSuccessReporter serialises the download info with JsonUtils and
 * posts it with one of these logging callbacks.
 */
package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.bean.PageConfig
import com.lansalix.ad.bean.request.AppDownloadSuccessInfo
import com.lansalix.ad.bean.response.RetryInstallResponseBean
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

/** Keeps the read-success answer for the web page (the "overPageData" extra). */
class ReadSuccessCallback(private val activity: SpeechVoiceActivity) : StringCallback() {
    override fun onError(call: Call, e: Exception, id: Int) {
        AppUtils.logError("read success: ${e.message}")
    }

    override fun onResponse(response: String, id: Int) {
        // Each answer overwrites the earlier one, and a failure leaves the previous value in
        // place.
        activity.overPageData = response
    }
}

class PageConfigCallback(private val activity: SpeechVoiceActivity) : DataCallback<PageConfig> {
    override fun getDataFail(errMsg: String?, code: Int) = AppUtils.logError("page config: $code $errMsg")

    override fun getDataSuccess(data: PageConfig?) {
        // A null payload is stored as it is, which clears any earlier page config.
        activity.pageConfig = data
    }
}

class RetryInstallCallback(private val activity: SpeechVoiceActivity) : DataCallback<RetryInstallResponseBean> {
    override fun getDataFail(errMsg: String?, code: Int) = AppUtils.logError("retry install: $code $errMsg")

    override fun getDataSuccess(data: RetryInstallResponseBean?) {
        activity.retryInstallInfo = data
    }
}

/** The answer of a report that nothing reads back: logged only. */
open class ReportCallback(private val name: String) : DataCallback<String> {
    override fun getDataFail(errMsg: String?, code: Int) = AppUtils.logError("$name: $code $errMsg")

    override fun getDataSuccess(data: String?) = AppUtils.log("$name: $data")
}

class AudioPermissionCallback : ReportCallback("audio permission")

class TrackReportCallback : ReportCallback("track")

object DownloadSuccessReporter {
    fun report(info: AppDownloadSuccessInfo) {
        // A new callback is made for each report, so its log lines read "download success: …".
        AppUtils.post(ApiUrls.DOWNLOAD_SUCCESS_URL, JsonUtils.toJson(info), ReportCallback("download success"))
    }
}
