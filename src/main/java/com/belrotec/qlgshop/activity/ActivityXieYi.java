/*
 * Shows the user agreement: tv_xieyi is filled from the xieyi_text resource, with a back arrow in
 * the toolbar.
 */
package com.belrotec.qlgshop.activity;

import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;

/**
 * 用户协议
 */
public class ActivityXieYi extends BaseActivity {

    @Override
    protected int getContentLayout() {
        return R.layout.activity_xieyi;
    }

    @Override
    protected void initView() {
        TextView tvXieYi = (TextView) findViewById(R.id.tv_xieyi);
        // setText with a resource id loads the string itself.
        tvXieYi.setText(R.string.xieyi_text);
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle.setText("用户协议");
    }
}
