package com.lansalix.ad.bean.response

import java.io.Serializable

/** The match answer for a recognised text: the read's log id and the audio to play. */
class MatchContentResultBean(val data: Data = Data()) : Serializable {
    class Data(val logId: String = "", val audio: String = "") : Serializable
}
