/*
 * Sends user feedback with a contact phone number. check() validates the two fields. The submit
 * button shows a loading dialog and queues one request, which calls HomeAction.feedBack with the
 * trimmed phone and content. onSuccess hides the dialog and shows a toast for the outcome,
 * clearing both fields only when the server accepts the reply.
 */
package com.belrotec.qlgshop.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.utils.StringUtils;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;

public class ActivityFeedBack extends BaseActivity implements View.OnClickListener{
    private final int REQUEST_CODE=100;
    private EditText etContent,etPhone;
    private HomeAction mHomeAction;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void initView() {
        mHomeAction=new HomeAction(mContext);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        etContent=(EditText)findViewById(R.id.et_feedback);
        etPhone=(EditText)findViewById(R.id.et_phone);
    }

    /**
     * Checks run in order: content present, phone present, then StringUtils.isMobile. The first
     * failing field gets a toast and focus.
     */
    private boolean check(){
        boolean result=false;
        if(StringUtils.isEmpty(etContent.getText().toString())){
            NToast.shortToast(mContext,"反馈内容不能为空");
            etContent.requestFocus();
        }else if(StringUtils.isEmpty(etPhone.getText().toString())){
            NToast.shortToast(mContext,"手机号不能为空");
            etPhone.requestFocus();
        }else {
            if(StringUtils.isMobile(etPhone.getText().toString()))
                result=true;
            else {
                NToast.shortToast(mContext,"手机号不正确");
                etPhone.requestFocus();
            }
        }
        return result;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("意见反馈");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_commit:
                if(check()){
                    DialogGenerate.showLoading(mContext);
                    request(REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // Phone is passed first and content second.
        return mHomeAction.feedBack(etPhone.getText().toString().trim(),etContent.getText().toString().trim());
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        BaseModel model=(BaseModel)result;
        // The dialog is closed before the result is checked, so it goes away on both outcomes.
        DialogGenerate.hideLoading();
        if(ResultUtils.CheckResult(mContext,model)){
            NToast.shortToast(mContext,"提交成功");
            // On success both fields are cleared and the screen stays open for another entry.
            etContent.setText("");
            etPhone.setText("");
        }else {
            NToast.shortToast(mContext,"提交失败");
        }
    }
}
