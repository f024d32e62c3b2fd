/*
 * Stand-in for com.zhy:okhttputils (not served by any registry): Callback, the receiver of an
 * asynchronous RequestCall. parseNetworkResponse runs in the background; onResponse and onError
 * run on the Android main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
