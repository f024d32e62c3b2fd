/*
 * Static helpers that log at error level; the Throwable overloads log its message with the stack
 * trace, using tag "NLog" when none is given.
 */
package com.sd.core.utils;

import android.util.Log;

/**
 * 日志工具，输出到 android.util.Log 的 error 级别
 */
public class NLog {

    private static final String TAG = "NLog";

    public static void e(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
