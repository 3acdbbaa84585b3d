// Stand-in for okhttputils' PostFormBuilder: a form POST built on OkHttp's request and form body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostFormBuilder {
    private final OkHttpClient client;
    private final Request.Builder request = new Request.Builder();
    private final FormBody.Builder form = new FormBody.Builder();

    public PostFormBuilder(OkHttpClient client) {
        this.client = client;
    }

    public PostFormBuilder url(String url) {
        request.url(url);
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        form.add(key, value);
        return this;
    }

    /** A null value adds no header. */
    public PostFormBuilder addHeader(String key, String value) {
        if (value != null) request.addHeader(key, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(client.newCall(request.post(form.build()).build()));
    }
}
