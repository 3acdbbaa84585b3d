package com.jixiang.module_base.manager.ad

import com.dranero.tea.R
import com.jixiang.module_base.manager.AppPageManager
import java.util.Properties

/** Ad place ids from the settings file res/raw/ad_places.properties. */
class AppAdManger private constructor() {
    companion object {
        private val manager by lazy { AppAdManger() }

        fun getInstance() = manager
    }

    private val places by lazy {
        Properties().apply { AppPageManager.getApp().resources.openRawResource(R.raw.ad_places).use { load(it) } }
    }

    /** The place id for the key, "" when there is none. */
    fun getAdPlaceId(key: String): String = places.getProperty(key, "")
}
