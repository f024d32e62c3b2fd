/*
 * Static, stateless helpers over Android services: this app's version from PackageManager, screen
 * metrics, the clipboard, and turning an image Uri into a file path. Each helper uses only the
 * Context it is given.
 */
package com.belrotec.qlgshop.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.sd.core.utils.NLog;

/**
 * 常用工具：版本号、屏幕信息、剪贴板、图片路径
 */
public class CommonUtils {

    /**
     * 当前版本号（versionCode），取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for basic package info only, which is enough for versionCode. The 0
            // fallback lets callers compare versions without handling the exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            NLog.e(e);
            return 0;
        }
    }

    /**
     * 当前版本名（versionName），取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NLog.e(e);
            return "";
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 复制文本到剪贴板
     */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The null label is allowed. The new clip replaces whatever the primary clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * File path of an image Uri: the path of a file: Uri, the MediaStore DATA column of a
     * content: Uri, otherwise null.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        // A file: Uri already carries the path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = null;
            // Asks the provider for the DATA column only. An empty cursor leaves path null. A
            // provider without that column makes getColumnIndexOrThrow throw
            // IllegalArgumentException.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
            return path;
        }
        // Any other scheme, including a null one, gives null.
        return null;
    }
}
