package com.sd.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 本地配置：SharedPreferences "qlgshop" 的单例封装。
 * An object is stored as fastjson JSON under its class name, e.g. a RegisterBean.ResultBean under
 * "com.belrotec.qlgshop.bean.RegisterBean$ResultBean".
 */
public class PreferencesManager {

    private static final String NAME = "qlgshop";
    private static PreferencesManager instance;

    private final SharedPreferences sp;

    private PreferencesManager(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null context reuses the instance created before.
     */
    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean get(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * Returns "" when the key was never written.
     */
    public String get(String key) {
        return sp.getString(key, "");
    }

    /**
     * 保存对象，以类名为 key
     */
    public void put(Object object) {
        sp.edit().putString(object.getClass().getName(), JSON.toJSONString(object)).apply();
    }

    /**
     * 读取以类名保存的对象，没有保存过时返回 null
     */
    public <T> T get(Class<T> cls) {
        String json = sp.getString(cls.getName(), null);
        return json == null ? null : JSON.parseObject(json, cls);
    }
}
