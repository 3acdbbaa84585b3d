package com.lansalix.ad.bean.request

/** One tracked event; time in Unix seconds, privateParams a JSON string or "". */
class ReportInfo(
    val trackId: String,
    val eventId: String,
    val platform: String,
    val sdkVersion: String,
    val adId: String,
    val sloganId: String,
    val time: String,
    val privateParams: String
)

/** 1: RECORD_AUDIO granted, 0: refused. */
class AudioPermissionStatus(val status: Int)

class AppDownloadSuccessInfo(
    val pageId: Int,
    val adId: Int,
    val logId: Int,
    val titleId: Int,
    val sloganId: Int,
    val packageName: String?
)
