/*
 * Inherits all behaviour from Umeng's WXCallbackActivity and adds nothing of its own.
 */
package com.belrotec.qlgshop.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    
}
