package com.belrotec.qlgshop.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.sd.core.utils.NLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as a PNG into the app's external files dir (the cache dir when there is
     * none) and returns its absolute path, or null when it cannot be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            NLog.e(e);
            return null;
        }
    }
}
