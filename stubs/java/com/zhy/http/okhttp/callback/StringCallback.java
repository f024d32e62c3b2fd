/*
 * Stand-in for com.zhy:okhttputils (not served by any registry): StringCallback, a Callback that
 * receives the whole response body as a String.
 */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }

    @Override
    public abstract void onError(Call call, Exception e, int id);

    @Override
    public abstract void onResponse(String response, int id);
}
