package com.lansalix.ad.bean.eventbus

import android.os.Bundle

/** The module's EventBus event: "show_web_ui", "close_voice_activity", "package_added". */
class Speech_EventBusEntity(val msg: String, val data: Bundle)
