/*
 * Stand-in for the umeng share SDK (com.umeng.socialize, not served by any registry): the outcome
 * of a share, reported per platform.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
