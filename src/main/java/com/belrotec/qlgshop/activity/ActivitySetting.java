/*
 * Shows the settings menu. Each row opens its own screen, except the exit row, which signs the
 * user out. Signing out ends the analytics profile, stores isLogin as false, finishes the open
 * activities through ActivityPageManager and starts the login screen. The version row's label
 * shows the installed version name from CommonUtils.
 */
package com.belrotec.qlgshop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.utils.CommonUtils;
import com.sd.core.common.ActivityPageManager;
import com.sd.core.common.PreferencesManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置
 */
public class ActivitySetting extends BaseActivity implements View.OnClickListener {
    TextView tvVersion;
    @Override
    protected int getContentLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        findViewById(R.id.rl_exit).setOnClickListener(this);
        findViewById(R.id.rl_version).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        findViewById(R.id.rl_xieyi).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        tvVersion= (TextView) findViewById(R.id.tv_current_version);
        // The label joins fixed text with the installed version name read at setup.
        tvVersion.setText("当前版本"+CommonUtils.getVersionName(mContext));
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("设置");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_version:
                startActivity(new Intent(mContext, ActivityVersion.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(mContext, ActivityFeedBack.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(mContext, ActivityAbout.class));
                break;
            case R.id.rl_xieyi:
                startActivity(new Intent(mContext, ActivityXieYi.class));
                break;
            // The sign-out steps store the logged-out flag before the screens close, so the login
            // state is already false when the login screen starts.
            case R.id.rl_exit:
                //注销
                MobclickAgent.onProfileSignOff();
                PreferencesManager.getInstance(mContext).put("isLogin", false);
                ActivityPageManager.getInstance().finishAllActivity();
                startActivity(new Intent(this, ActivityLogin.class));
                break;
        }
    }
}
