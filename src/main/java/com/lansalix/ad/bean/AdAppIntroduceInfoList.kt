package com.lansalix.ad.bean

import java.io.Serializable

/** One step of the voice introduction: at timeLine (seconds, as "2.5") show text, maybe switch the poster. */
class AdAppIntroduceInfoList(
    val timeLine: String = "",
    val text: String? = null,
    val switchImg: Boolean = false
) : Serializable
