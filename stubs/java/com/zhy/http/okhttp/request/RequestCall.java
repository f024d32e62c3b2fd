/*
 * Stand-in for com.zhy:okhttputils (not served by any registry): RequestCall, a built request that
 * is run on the shared OkHttpClient, either blocking (execute()) or in the background with the
 * outcome handed to a Callback on the Android main thread (execute(Callback)).
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** Blocking call; the caller reads and closes the body. */
    public Response execute() throws IOException {
        return OkHttpUtils.getOkHttpClient().newCall(request).execute();
    }

    /**
     * Sends the request in the background. A 2xx answer is parsed by the callback off the main
     * thread and delivered to onResponse; a failure, another status or a parse error goes to onError.
     * Both are called on the main thread. The request id is 0.
     */
    public <T> void execute(final Callback<T> callback) {
        final int id = 0;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        final IOException e = new IOException("HTTP " + response.code() + " for " + request.url());
                        mainHandler.post(() -> callback.onError(call, e, id));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    mainHandler.post(() -> callback.onResponse(result, id));
                } catch (final Exception e) {
                    mainHandler.post(() -> callback.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
