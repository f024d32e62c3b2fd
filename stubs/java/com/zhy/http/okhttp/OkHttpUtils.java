/*
 * Stand-in for com.zhy:okhttputils (not served by any registry): the entry points the app calls,
 * OkHttpUtils.get() and OkHttpUtils.post(). Requests are sent by OkHttp 3 through one shared client.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    /** The one OkHttpClient every request goes through, made on first use. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
