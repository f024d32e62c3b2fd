/*
 * Shows a short toast and does nothing when the context is null.
 */
package com.sd.core.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class NToast {

    public static void shortToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
