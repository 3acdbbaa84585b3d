/*
 * Builds every endpoint URL of the voice module from one base URL.
 */
package com.lansalix.ad.replacelib.ofs

/** The module's server calls, under the base URL set by the system property lansalix.server.url. */
object ApiUrls {
    private const val DEFAULT_BASE_URL = "https://voice.adservice.example"
    private val base: String get() = System.getProperty("lansalix.server.url", DEFAULT_BASE_URL).trimEnd('/')

    val LOGIN_URL get() = "$base/voice/login"
    val DETAIL_URL get() = "$base/voice/ad/detail"
    val PAGE_CONFIG_URL get() = "$base/voice/page/config"
    val RETRY_INSTALL_URL get() = "$base/voice/ad/retry-install"
    val TRACK_URL get() = "$base/voice/track"
    val READ_SUCCESS_URL get() = "$base/voice/read/success"
    val AUDIO_PERMISSION_URL get() = "$base/voice/audio-permission"
    val DOWNLOAD_SUCCESS_URL get() = "$base/voice/download/success"
    val MATCH_URL get() = "$base/voice/match"
}
