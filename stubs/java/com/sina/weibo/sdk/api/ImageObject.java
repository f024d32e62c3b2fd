/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry): an image to
 * share on Weibo. Plain holder.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

    private Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
