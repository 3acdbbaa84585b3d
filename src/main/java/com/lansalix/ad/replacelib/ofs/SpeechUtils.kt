/*
 * Keeps typed values in the application's private "speech_voice" preferences and sends error
 * messages to AppUtils' log.
 */
package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.content.SharedPreferences
import com.lansalix.ad.entrance.SpeechVoice

object DebugConfig {
    var isDebug = false
}

/** The module's key-value store (AppUtils.getSp reads it) and its error log. */
object SpeechUtils {
    /**
     * This is a getter, so each access calls getSharedPreferences again instead of keeping the
     * instance.
     */
    internal val sp: SharedPreferences
        get() = SpeechVoice.application.getSharedPreferences("speech_voice", Context.MODE_PRIVATE)

    fun putValue(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            // Null removes the key; any other type, Double included, is stored as its toString
            // text and must be read back as a String.
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun logError(msg: String?) = AppUtils.logError(msg ?: "")
}
