/*
 * Stand-in for the umeng share SDK (com.umeng.socialize, not served by any registry):
 * WXCallbackActivity, the screen the WeChat app opens to hand back a share result. No share is
 * ever pending here (ShareAction reports its own result), so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
