/*
 * Shared helpers of the voice module: a typed reader for its preferences, form POSTs through
 * OkHttpUtils with the package name and stored token, and JSON unwrapping into bean classes. A
 * call flows from post through postWithType's parser to the caller's DataCallback, which gets
 * either a parsed bean or a message with an error code.
 */
package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lansalix.ad.entrance.SpeechVoice
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.builder.PostFormBuilder
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

object AppUtils {
    private const val TAG = "SpeechVoice"

    /** Reads the store SpeechUtils.putValue writes, by the type of the default. */
    fun getSp(key: String, default: Any?): Any? {
        val sp = SpeechUtils.sp
        // An absent key returns the default, whatever its type. A present key is read with the
        // getter that matches the default, so a stored value of another type makes
        // SharedPreferences throw ClassCastException.
        if (!sp.contains(key)) return default
        // String and null defaults fall through to the raw map value, so getSp("speech_token", "")
        // returns the stored object uncast.
        return when (default) {
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.all[key]
        }
    }

    /** The form params every call of the module carries. */
    fun withCommonParams(builder: PostFormBuilder): PostFormBuilder =
        builder.addParams("packageName", SpeechVoice.application.packageName)

    /** Posts json as the form param "data" with the stored token; the answer's body goes to callback. */
    fun post(url: String, json: String, callback: DataCallback<String>) {
        // The cast needs the token stored as a String. An empty or absent token sends a null
        // header value instead of "Bearer ".
        val token = getSp("speech_token", "") as String?
        withCommonParams(OkHttpUtils.post().url(url))
            .addParams("data", json)
            .addHeader("Authorization", if (TextUtils.isEmpty(token)) null else "Bearer $token")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    // A transport error reports code -1, the same code postWithType uses for an
                    // answer it cannot parse.
                    callback.getDataFail(e.message, -1)
                }

                override fun onResponse(response: String, id: Int) {
                    callback.getDataSuccess(response)
                }
            })
    }

    /**
     * As post, then reads the answer {code, msg, data}: a code other than 0 fails with that code,
     * else the whole answer is parsed as clazz. A failed call fails with -1.
     */
    fun <T> postWithType(url: String, json: String, callback: DataCallback<in T>, clazz: Class<T>) {
        post(url, json, object : DataCallback<String> {
            override fun getDataFail(errMsg: String?, code: Int) = callback.getDataFail(errMsg, code)

            override fun getDataSuccess(data: String?) {
                val parsed = try {
                    val root = JsonParser.parseString(data ?: "").asJsonObject
                    // An answer without a code field counts as 0, which is success.
                    val code = root.get("code")?.asInt ?: 0
                    // return leaves getDataSuccess, so a failing code never reaches the success
                    // path: {"code":401,"msg":"x"} gives getDataFail("x", 401).
                    if (code != 0) return callback.getDataFail(root.get("msg")?.asString, code)
                    // The whole root, not just data, is converted to clazz, which is why beans
                    // such as LoginResult wrap a data field.
                    Gson().fromJson(root, clazz)
                } catch (e: Exception) {
                    return callback.getDataFail(e.message, -1)
                }
                // This call sits outside the try, so an exception in the caller's handler does not
                // turn into a getDataFail.
                callback.getDataSuccess(parsed)
            }
        })
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Adding 0.5 before truncating rounds the result: 10dp at density 2.75 gives 27.5 + 0.5 =
     * 28px. It uses the system's display metrics, not a Context's.
     */
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun loadImage(context: Context, url: String, imageView: ImageView, placeholderRes: Int) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView)
    }

    fun loadImageRes(context: Context, res: Int, imageView: ImageView) {
        Glide.with(context).load(res).into(imageView)
    }

    fun log(msg: String) {
        if (DebugConfig.isDebug) Log.d(TAG, msg)
    }

    fun logError(msg: String) {
        Log.e(TAG, msg)
    }

    fun showToast(msg: String) {
        Toast.makeText(SpeechVoice.application, msg, Toast.LENGTH_SHORT).show()
    }
}
