/*
 * Stand-in for the umeng share SDK (com.umeng.socialize, not served by any registry):
 * WBShareCallBackActivity, the screen the Weibo app opens to hand back a share result. No share is
 * ever pending here (ShareAction reports its own result), so it closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
