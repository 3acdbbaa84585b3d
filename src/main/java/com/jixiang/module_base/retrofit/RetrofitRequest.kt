/*
 * Sends GET or POST calls to the app's server through a Retrofit interface. It converts the data
 * field of each answer to the subscriber's type argument and hands it to that subscriber. Calls
 * run asynchronously through enqueue; the two send methods differ only in how params travel, as a
 * query string or as a JSON body.
 */
package com.jixiang.module_base.retrofit

import com.dranero.tea.R
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jixiang.module_base.manager.AppPageManager
import com.jixiang.module_base.utils.LogUtils
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Calls to the app's server, whose base URL is the system property tea.server.url, else
 * R.string.server_url. Answers are {"code", "msg", "data"}; data goes to the subscriber as its T.
 * A failed call, or one with no data, is logged and reaches no subscriber.
 */
object RetrofitRequest {
    private const val TAG = "RetrofitRequest"
    private val gson = Gson()
    private val client = OkHttpClient()

    interface Api {
        @GET
        fun get(@Url path: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Call<ResponseBody>

        @POST
        fun post(@Url path: String, @Body params: Map<String, @JvmSuppressWildcards Any>): Call<ResponseBody>
    }

    /**
     * A fresh Retrofit is built for each call, so the base URL is read every time; Retrofit
     * rejects a base URL that does not end with a slash.
     */
    private fun api(): Api = Retrofit.Builder()
        .baseUrl(System.getProperty("tea.server.url") ?: AppPageManager.getApp().getString(R.string.server_url))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build().create(Api::class.java)

    fun <T> sendGetRequest(path: String, params: Map<String, Any>, subscriber: Subscriber<T>) =
        enqueue(api().get(path, params), subscriber)

    fun <T> sendPostRequest(path: String, params: Map<String, Any>, subscriber: Subscriber<T>) =
        enqueue(api().post(path, params), subscriber)

    private fun <T> enqueue(call: Call<ResponseBody>, subscriber: Subscriber<T>) {
        // Reads T from the subscriber's concrete subclass: an anonymous Subscriber<Foo>() {}
        // yields Foo. With no type argument there, Object is used, and data arrives as Gson's
        // generic maps and lists.
        val type: Type = (subscriber.javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
            ?: Any::class.java
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val data: T? = try {
                    // Retrofit gives a null body on an error status, so !! throws into the catch;
                    // a non-JSON or non-object body lands there too. A missing or JSON-null data
                    // field gives null.
                    JsonParser.parseString(response.body()!!.string()).asJsonObject.get("data")
                        ?.takeUnless { it.isJsonNull }?.let { gson.fromJson<T>(it, type) }
                } catch (e: Exception) {
                    null
                }
                // Only non-null data reaches onResult, so a subscriber never sees null despite its
                // nullable parameter.
                if (data == null) LogUtils.d(TAG, "${call.request().url}: HTTP ${response.code()}, no data")
                else subscriber.onResult(data)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) =
                LogUtils.d(TAG, "${call.request().url} failed: $t")
        })
    }
}
