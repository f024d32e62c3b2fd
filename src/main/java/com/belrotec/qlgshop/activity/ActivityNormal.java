/*
 * Edits one text field of the user profile on a single screen. The caller passes a title, the
 * current value and a type under ActivityPersonCenter's keys. The type sets the input length limit
 * and doubles as the request code, so doInBackground knows which field of the stored user info to
 * overwrite. Saving sends the whole user object through editUserInfo, and on a good response the
 * object is written to preferences and posted on EventBus before the screen closes.
 */
package com.belrotec.qlgshop.activity;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.sd.core.utils.NToast;

import org.greenrobot.eventbus.EventBus;

public class ActivityNormal extends BaseActivity implements View.OnClickListener {
    private EditText textView2;
    private RegisterBean.ResultBean userInfo;
    private HomeAction action;
    /**
     * Field selector read from the intent and passed to request(), so doInBackground updates the
     * matching field; it defaults to 0 when absent.
     */
    private int type;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_normal;
    }

    @Override
    protected void initView() {
        action = new HomeAction(this);
        userInfo=ResultUtils.GetUserInfo(mContext);
        String title = getIntent().getStringExtra(ActivityPersonCenter.KEY_TITLE);
        String value = getIntent().getStringExtra(ActivityPersonCenter.KEY_VALUE);
        type = getIntent().getIntExtra(ActivityPersonCenter.KEY_TYPE, 0);
        TextView tv_cancel = (TextView) findViewById(R.id.tvCancel);
        tv_cancel.setText(R.string.common_cancel);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        ((TextView) findViewById(R.id.tvCommit)).setText("保存");
        tv_cancel.setOnClickListener(this);
        findViewById(R.id.tvCommit).setOnClickListener(this);
        textView2 = (EditText) findViewById(R.id.textView2);
        textView2.setText(value);
        InputFilter[] filters;
        // Length limits: 20 characters for REQUEST_WEIXIN, 30 for REQUEST_ALIPAY and 16 for
        // REQUEST_NICK; REQUEST_BANK, REQUEST_PHONE and any other type get no filter.
        switch (type) {
            case ActivityPersonCenter.REQUEST_WEIXIN:
                filters = new InputFilter[]{new InputFilter.LengthFilter(20)};
                textView2.setFilters(filters);
                break;
            case ActivityPersonCenter.REQUEST_ALIPAY:
                filters = new InputFilter[]{new InputFilter.LengthFilter(30)};
                textView2.setFilters(filters);
                break;
            case ActivityPersonCenter.REQUEST_NICK:
                filters = new InputFilter[]{new InputFilter.LengthFilter(16)};
                textView2.setFilters(filters);
                break;
        }
    }

    @Override
    protected boolean isBack() {
        return false;
    }

    @Override
    protected void onInitStatusBar() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvCommit:
                // The emptiness check runs on the untrimmed text, while doInBackground stores the
                // trimmed value; the error toast reuses the screen title as the field name.
                if (TextUtils.isEmpty(textView2.getText())) {
                    NToast.shortToast(mContext, tvTitle.getText().toString() + "不能为空");
                } else {
                    request(type);
                    DialogGenerate.showLoading(mContext);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {

        // Overwrites only the field chosen by requestCode on the shared userInfo object, then
        // sends the full object; a type that matches no case sends the profile with no field
        // changed.
        switch (requestCode) {
            case ActivityPersonCenter.REQUEST_WEIXIN:
                userInfo.setWx_name(textView2.getText().toString().trim());
                break;
            case ActivityPersonCenter.REQUEST_ALIPAY:
                userInfo.setAlipay_name(textView2.getText().toString().trim());
                break;
            case ActivityPersonCenter.REQUEST_NICK:
                userInfo.setNick_name(textView2.getText().toString().trim());
                break;
            case ActivityPersonCenter.REQUEST_BANK:
                userInfo.setBank_account(textView2.getText().toString().trim());
                break;
            case ActivityPersonCenter.REQUEST_PHONE:
                userInfo.setMobile(textView2.getText().toString().trim());
                break;
        }
        return action.editUserInfo(userInfo);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        BaseModel bean = (BaseModel) result;
        // Only after the server accepts the edit is the updated object persisted and posted to
        // EventBus subscribers; on failure the screen stays open, and the loading dialog is hidden
        // either way.
        if (ResultUtils.CheckResult(mContext, bean)) {
            PreferencesManager.getInstance(mContext).put(userInfo);
            EventBus.getDefault().post(userInfo);
            finish();
        }
        DialogGenerate.hideLoading();


    }
}
