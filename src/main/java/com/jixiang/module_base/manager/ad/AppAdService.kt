package com.jixiang.module_base.manager.ad

/** Ad keys: the names in res/raw/ad_places.properties. */
object AppAdService {
    val GY_SPLASH_AD = "gy_splash_ad"
}
