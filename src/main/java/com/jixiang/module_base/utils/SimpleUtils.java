/*
 * Reports a click event to the app's server as a POST that carries the event id; nothing waits on
 * the answer.
 */
package com.jixiang.module_base.utils;

import android.content.Context;

import com.jixiang.module_base.retrofit.RetrofitRequest;
import com.jixiang.module_base.retrofit.Subscriber;

import java.util.HashMap;
import java.util.Map;

public class SimpleUtils {
    /** Records a click: sends the event id to the app's server. */
    public static void clickPointAll(Context context, String eventId) {
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventId);
        // The anonymous subclass fixes T to Object. Its empty onResult drops the data, and
        // failures are only logged by RetrofitRequest.
        RetrofitRequest.INSTANCE.sendPostRequest("/retention/point/click", params, new Subscriber<Object>() {
            @Override
            public void onResult(Object data) {
            }
        });
    }
}
