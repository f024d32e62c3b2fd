/*
 * Lets the user pick their sex from three rows. A check mark shows the current choice. A click
 * maps the row to request code 100, 101 or 102 and shows a loading dialog. doInBackground writes
 * the matching value into the shared userInfo and sends it to the server. On an accepted reply,
 * onSuccess saves userInfo to preferences, posts it on EventBus, moves the mark and closes the
 * screen.
 */
package com.belrotec.qlgshop.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.common.PreferencesManager;
import com.sd.core.network.http.HttpException;

import org.greenrobot.eventbus.EventBus;

public class ActivitySex extends BaseActivity implements View.OnClickListener {
    private HomeAction action;
    private ImageView iv_man, iv_woman, iv_unkown;
    /**
     * The cached user profile. doInBackground edits it, and onSuccess saves and broadcasts it, so
     * both act on the same object.
     */
    private RegisterBean.ResultBean userInfo;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_sex;
    }

    @Override
    protected void initView() {
        action = new HomeAction(this);
        iv_man = (ImageView) findViewById(R.id.iv_man);
        iv_woman = (ImageView) findViewById(R.id.iv_woman);
        iv_unkown = (ImageView) findViewById(R.id.iv_unkown);
        findViewById(R.id.rl_man).setOnClickListener(this);
        findViewById(R.id.rl_woman).setOnClickListener(this);
        findViewById(R.id.rl_unkown).setOnClickListener(this);
        userInfo = ResultUtils.GetUserInfo(mContext);
        // Any stored value other than the two matched strings, including the one written for code
        // 102, shows the third mark.
        if (userInfo.getSex().equals("男")) {
            iv_man.setVisibility(View.VISIBLE);
        } else if (userInfo.getSex().equals("女")) {
            iv_woman.setVisibility(View.VISIBLE);
        } else {
            iv_unkown.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("性别");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_man:
                // The request code alone carries the choice: 100, 101 and 102 match the rows in
                // order and pick the value doInBackground writes.
                request(100);
                DialogGenerate.showLoading(mContext);
                break;
            case R.id.rl_woman:
                request(101);
                DialogGenerate.showLoading(mContext);
                break;
            case R.id.rl_unkown:
                request(102);
                DialogGenerate.showLoading(mContext);
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        switch (requestCode) {
            case 100:
                // The value is written into userInfo before the edit call, so the request sends
                // the whole profile with the new sex.
                userInfo.setSex("男");
                break;
            case 101:
                userInfo.setSex("女");
                break;
            case 102:
                userInfo.setSex("保密");
                break;
        }
        return action.editUserInfo(userInfo);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        BaseModel bean = (BaseModel) result;
        if (ResultUtils.CheckResult(mContext, bean)) {
            // Only an accepted reply saves the profile, notifies EventBus subscribers and closes
            // the screen. The loading dialog is hidden in every case.
            PreferencesManager.getInstance(mContext).put(userInfo);
            EventBus.getDefault().post(userInfo);
            switch (requestCode) {
                case 100:
                    iv_woman.setVisibility(View.GONE);
                    iv_man.setVisibility(View.VISIBLE);
                    iv_unkown.setVisibility(View.GONE);
                    break;
                case 101:
                    iv_woman.setVisibility(View.VISIBLE);
                    iv_man.setVisibility(View.GONE);
                    iv_unkown.setVisibility(View.GONE);
                    break;
                case 102:
                    iv_woman.setVisibility(View.GONE);
                    iv_man.setVisibility(View.GONE);
                    iv_unkown.setVisibility(View.VISIBLE);
                    break;
            }
            finish();
        }
        DialogGenerate.hideLoading();
    }
}
