package com.belrotec.qlgshop.services;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.belrotec.qlgshop.app.ServerUrl;
import com.belrotec.qlgshop.utils.SyncHttpManager;
import com.sd.core.utils.NLog;

/**
 * 所有接口类的基类：服务器地址、同步/异步 http 客户端和 JSON 解析。
 * The server is ServerUrl.DOMAIN unless the Java system property "qlgshop.server" names another
 * base, e.g. "http://127.0.0.1:18080".
 */
public class BaseAction {

    protected Context mContext;
    /**
     * Blocking calls; use them off the main thread.
     */
    protected SyncHttpManager httpManager = SyncHttpManager.getInstance();
    /**
     * The same client, for its asynchronous post with a callback.
     */
    protected SyncHttpManager okhttp = httpManager;

    public BaseAction(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 服务器地址 + 接口路径
     */
    protected String getURL(String path) {
        return getServer() + path;
    }

    /**
     * 当前使用的服务器地址（不以 / 结尾）
     */
    public static String getServer() {
        String server = System.getProperty("qlgshop.server");
        return server == null || server.isEmpty() ? ServerUrl.DOMAIN : server;
    }

    /**
     * Parses a response body with fastjson; null for a null or unreadable body.
     */
    protected <T> T jsonToBean(String json, Class<T> cls) {
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            NLog.e(getClass().getSimpleName(), e);
            return null;
        }
    }
}
