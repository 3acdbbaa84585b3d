/*
 * Turns any object into JSON through one shared Gson instance.
 */
package com.lansalix.ad.replacelib.ofs

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)
}
