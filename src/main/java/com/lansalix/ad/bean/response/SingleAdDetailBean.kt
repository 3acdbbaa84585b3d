/*
 * Gson model of the ad-detail answer. It holds one ad's ids, names and media URLs, plus optional
 * blocks for help-reading, more ads, app info, the voice introduction and the reading screen's
 * tips.
 */
package com.lansalix.ad.bean.response

import com.lansalix.ad.bean.AdAppIntroduceInfoList
import java.io.Serializable

/** The ad-detail answer; every field has a default so Gson keeps it when the server leaves it out. */
class SingleAdDetailBean(val data: Data = Data()) : Serializable {
    /**
     * All ids here are strings, unlike the Int ids of RetryInstallResponseBean. packetImgList and
     * advertVoiceIntroduce default to empty values, while helpRead, moreAd, advertAppInfo, text
     * and readText default to null and need checks.
     */
    class Data(
        val logId: String = "",
        val adId: String = "",
        val pageId: String = "",
        val titleId: String = "",
        val sloganId: String = "",
        val adName: String = "",
        val adNameSuffix: String = "",
        val adContent: String = "",
        val iconUrl: String = "",
        val packageName: String = "",
        val audio: String = "",
        val mode: Int = 0,
        val packetImgType: Int = 0,
        val packetImg: String? = null,
        val packetImgList: List<String> = emptyList(),
        val showClose: Boolean = false,
        val delaySecondClose: Int = 0,
        val helpRead: HelpRead? = null,
        val moreAd: MoreAd? = null,
        val advertAppInfo: AdvertAppInfo? = null,
        val advertVoiceIntroduce: AdvertVoiceIntroduce = AdvertVoiceIntroduce(),
        val text: TipText? = null,
        val readText: TipText? = null
    ) : Serializable

    /**
     * The strings here may be null, except beginAudio, which defaults to an empty string.
     */
    class HelpRead(
        val showPop: Boolean = false,
        val sloganText: String? = null,
        val lowVolume: String? = null,
        val beginAudio: String = ""
    ) : Serializable

    class MoreAd(val showPop: Boolean = false) : Serializable

    class AdvertAppInfo(val hasAdvertAppInfo: Boolean = false, val adAppInfoShowType: String? = null) : Serializable

    /**
     * duration holds seconds as text and defaults to "0"; each infoList entry's timeLine is
     * seconds as text as well, so both must be parsed before the steps are timed.
     */
    class AdvertVoiceIntroduce(
        val hasAdvertVoiceIntroduce: Boolean = false,
        val infoList: List<AdAppIntroduceInfoList>? = null,
        /** seconds */
        val duration: String = "0",
        val showTimeout: Boolean = false,
        val delayText: String = "",
        val audio: String = ""
    ) : Serializable

    /** The tips of the reading screen (text: reading mode, readText: help-read mode). */
    class TipText(
        val waiting: String? = null,
        val reading: String? = null,
        val verify: String? = null,
        val success: String? = null,
        val failed: String? = null,
        val noVoice: String? = null,
        val noShortVoice: String? = null,
        val voiceRepeat: String? = null
    ) : Serializable
}
