/*
 * Stand-in for the umeng share SDK (com.umeng.socialize, not served by any registry): UMImage, the
 * picture of a share, given as an image URL or as a Bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private String imageUrl;
    private Bitmap bitmap;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
