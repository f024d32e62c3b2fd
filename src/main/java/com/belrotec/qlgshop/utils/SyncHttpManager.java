/*
 * Thin wrapper over OkHttpUtils request builders that copies the text fields of a RequestParams
 * into the request, plus its files for POST. The get methods and the two-argument post block until
 * the body is read and return it as a string. The callback post methods hand the request to the
 * library with a StringCallback instead of returning a result. All callers share one lazily
 * created instance obtained through getInstance.
 */
package com.belrotec.qlgshop.utils;

import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

public class SyncHttpManager {

    private static SyncHttpManager httpManager;
    private final String tag = getClass().getSimpleName();

    public static SyncHttpManager getInstance() {
        if (httpManager == null) {
            httpManager = new SyncHttpManager();
        }
        return httpManager;
    }

    public String get(String url) throws HttpException {
        return get(url, null);
    }

    /**
     * Text fields become query parameters. On an IOException the stack trace is printed and null
     * is returned, with no exception thrown.
     */
    public String get(String url, RequestParams params) throws HttpException {
        GetBuilder getBuilder = OkHttpUtils.get().url(url);
        if (params != null) {
            for (String key : params.getUrlParams().keySet()) {
                getBuilder.addParams(key, params.getUrlParams().get(key));
            }
        }
        String str = null;
        try {
            str = getBuilder.build()
                    .execute()
                    .body()
                    .string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 同步post请求：阻塞调用，不能在主线程执行。Text fields and files are sent as in the async post;
     * a failed request throws HttpException.
     */
    public String post(String url, RequestParams params) throws HttpException {
        PostFormBuilder postBuilder = OkHttpUtils.post().url(url);
        if (params != null) {
            for (String key : params.getUrlParams().keySet()) {
                postBuilder.addParams(key, params.getUrlParams().get(key));
            }
            for (String key : params.getFileParams().keySet()) {
                // Each file is uploaded under its key, using the file's own name as the part's
                // file name.
                postBuilder.addFile(key, params.getFileParams().get(key).file.getName(), params.getFileParams().get(key).file);
            }
        }
        try {
            return postBuilder.build().execute().body().string();
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    /**
     * post请求
     *
     * @param callback 网络返回回调
     */
    public void post(String url, RequestParams params, StringCallback callback) {
        // Adds the same fields and files as the blocking post, but calls execute(callback) so the
        // result reaches the callback rather than being returned.
        PostFormBuilder postBuilder = OkHttpUtils.post().url(url);
        if (params != null) {
            //非文件上传参数
            for (String key : params.getUrlParams().keySet()) {
                postBuilder.addParams(key, params.getUrlParams().get(key));
            }
            //文件上传参数
            for (String key : params.getFileParams().keySet()) {
                postBuilder.addFile(key, params.getFileParams().get(key).file.getName(), params.getFileParams().get(key).file);
            }
        }
        postBuilder.build().execute(callback);
    }

    /**
     * post请求
     *
     * @param callback 网络返回回调
     */
    public void post(String url, StringCallback callback) {
        // A null params object adds no fields or files, so this posts an empty form.
        post(url, null, callback);
    }
}
