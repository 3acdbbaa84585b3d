package com.lansalix.ad.bean

import java.io.Serializable

/** The page-config answer: which guides the reading screen may show, and for how long (seconds). */
class PageConfig(val data: Data? = null) : Serializable {
    class Data(val spotVoice: SpotVoice? = null) : Serializable

    class SpotVoice(
        val microphoneHoldTime: Int = 2,
        val showNewUserGuide: Boolean = false,
        val showShortHoldTips: Boolean = false,
        val shortHoldShowTime: Int = 0,
        val showNoVoiceTips: Boolean = false,
        val noVoiceShowTime: Int = 0,
        val showErrorVoiceTips: Boolean = false,
        val text: Text? = null
    ) : Serializable

    class Text(val shortHoldTitle: String? = null, val noVoiceTitle: String? = null) : Serializable
}
