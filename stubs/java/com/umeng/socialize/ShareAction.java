/*
 * Stand-in for the umeng share SDK (com.umeng.socialize, not served by any registry): ShareAction.
 * Sharing hands the content to another app (WeChat, QQ, Weibo), which cannot run here. share()
 * sends nothing anywhere: it reports success for the chosen platform to the listener on the main
 * thread, as the platform app's answer would arrive.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String title;
    private String targetUrl;
    private String text;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA sharedTo = platform;
        final UMShareListener callback = listener;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(sharedTo));
    }
}
