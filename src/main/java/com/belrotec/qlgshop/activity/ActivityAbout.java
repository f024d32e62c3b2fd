/*
 * Shows one About page: tv_about gets the app name and version followed by the about text, under
 * the "关于我们" title with a back arrow.
 */
package com.belrotec.qlgshop.activity;

import android.widget.TextView;

import com.belrotec.qlgshop.BuildConfig;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;

/**
 * 关于我们：应用名、版本号和简介
 */
public class ActivityAbout extends BaseActivity {

    @Override
    protected int getContentLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        TextView tvAbout = (TextView) findViewById(R.id.tv_about);
        // The text is app_name, a space, BuildConfig.VERSION_NAME, a blank line, then about_text.
        tvAbout.setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + "\n\n" + getString(R.string.about_text));
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle.setText("关于我们");
    }
}
