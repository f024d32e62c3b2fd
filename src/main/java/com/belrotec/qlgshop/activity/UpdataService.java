/*
 * Runs each start request on its own thread: the file at "url" is downloaded, then handed to the
 * installer through a FileProvider Uri. Success and failure both end with stopSelf(startId), and a
 * failure also shows a toast on the main thread.
 */
package com.belrotec.qlgshop.activity;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本安装包（extra "url"），下载完交给系统安装界面。
 * 文件存到 getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)，文件名取网址的最后一段。
 */
public class UpdataService extends Service {
    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile throws.
     */
    public static final String AUTHORITY = "com.belrotec.qlgshop.fileprovider";
    private static final String TAG = "UpdataService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        // A separate thread is needed because execute() blocks on the network, which the main
        // thread may not do.
        new Thread(() -> {
            try {
                install(download(url));
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // newer download keeps it running.
                stopSelf(startId);
            } catch (Exception e) {
                NLog.e(TAG, e);
                // The toast is posted to the main looper because this worker thread has none.
                new Handler(Looper.getMainLooper()).post(() -> {
                    NToast.shortToast(UpdataService.this, "下载失败");
                    stopSelf(startId);
                });
            }
        }, TAG).start();
        // If the process is killed, the download is not restarted.
        return START_NOT_STICKY;
    }

    private File download(String url) throws Exception {
        String name = Uri.parse(url).getLastPathSegment();
        // For example, a last segment of "app" becomes "app.apk", while "shop.apk" is kept as it
        // is.
        if (!name.endsWith(".apk")) {
            name = name + ".apk";
        }
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        // A file with the same name is overwritten, because FileOutputStream truncates it.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            // A non-2xx reply throws before anything is written, and the exception carries the
            // status code and url.
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code() + " " + url);
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
        return file;
    }

    /**
     * 打开系统安装界面
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this, AUTHORITY, apk), "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a Service, and the grant lets the
        // installer read the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
