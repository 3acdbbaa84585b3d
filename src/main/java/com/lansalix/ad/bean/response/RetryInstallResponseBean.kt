package com.lansalix.ad.bean.response

import java.io.Serializable

/** The ad whose app the user may install again; its ids go into the download-success report. */
class RetryInstallResponseBean(val data: Data = Data()) : Serializable {
    class Data(
        val packageName: String = "",
        val pageId: Int = 0,
        val adId: Int = 0,
        val logId: Int = 0,
        val titleId: Int = 0,
        val sloganId: Int = 0
    ) : Serializable
}
