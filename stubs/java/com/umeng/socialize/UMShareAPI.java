/*
 * Stand-in for the umeng share SDK (com.umeng.socialize, not served by any registry): UMShareAPI.
 * In the SDK the platform app's answer comes back through onActivityResult; here ShareAction
 * reports the result itself, so no share is ever pending.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is pending: ShareAction.share() has already reported to its listener.
    }
}
