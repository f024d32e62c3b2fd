/*
 * Edits the bank card part of the stored user info. initView loads the user object from
 * ResultUtils.GetUserInfo and shows its account name, bank and card number. On save, the fields
 * are validated and copied into that same object, which is sent with HomeAction.editUserInfo. On
 * success, the object is written to PreferencesManager and posted on EventBus so earlier screens
 * get the new values, and the screen closes.
 */
package com.belrotec.qlgshop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.common.PreferencesManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;

import org.greenrobot.eventbus.EventBus;

public class ActivityEditBank extends BaseActivity  implements View.OnClickListener{

    /**
     * This one object is edited in onClick, sent in doInBackground, and saved and posted in
     * onSuccess. Preferences are only updated once the server accepts it.
     */
    private RegisterBean.ResultBean userInfo;
    private HomeAction action;
    private TextView bank_name;
    private TextView bank_no;
    private TextView bank_user;
    @Override
    protected int getContentLayout() {
        return R.layout.activity_edit_bank;
    }

    @Override
    protected boolean isBack() {
        return false;
    }

    @Override
    protected void initView() {
        action=new HomeAction(mContext);
        userInfo= ResultUtils.GetUserInfo(mContext);
        bank_user=(TextView)findViewById(R.id.bank_user);
        bank_name=(TextView)findViewById(R.id.bank_name);
        bank_no=(TextView)findViewById(R.id.bank_no);
        bank_no.setText(userInfo.getCard_no());
        bank_name.setText(userInfo.getBank_account());
        bank_user.setText(userInfo.getAccount_name());
    }
    @Override
    protected void onInitStatusBar() {
        // The cancel text in the title bar closes the screen without saving.
        TextView tv_cancel=(TextView) findViewById(R.id.tvCancel);
        tv_cancel.setText(R.string.common_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("银行卡");
        TextView tv=(TextView)findViewById(R.id.tvCommit);
        tv.setText("保存");
        tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCommit:
                if(TextUtils.isEmpty(bank_user.getText())){
                    NToast.shortToast(mContext,"开户名不能为空");
                    bank_user.requestFocus();
                }else if(TextUtils.isEmpty(bank_name.getText())) {
                    NToast.shortToast(mContext,"开户银行不能为空");
                    bank_name.requestFocus();
                }else if(TextUtils.isEmpty(bank_no.getText())){
                    NToast.shortToast(mContext,"银行卡帐号不能为空");
                    bank_no.requestFocus();
                }else if(bank_no.getText().length()<16||bank_no.getText().length()>19){
                    NToast.shortToast(mContext,"银行卡帐号在16位到19位");
                    bank_no.requestFocus();
                } else {
                    // The values are trimmed as they are copied into userInfo, after the checks
                    // above ran on the raw text.
                    userInfo.setBank_account(bank_name.getText().toString().trim());
                    userInfo.setCard_no(bank_no.getText().toString().trim());
                    userInfo.setAccount_name(bank_user.getText().toString().trim());
                    request(100);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // The request code is not read; 100 is the only one this screen queues.
        return action.editUserInfo(userInfo);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        BaseModel bean=(BaseModel)result;
        if(ResultUtils.CheckResult(mContext,bean)){
            //保存个人资料,先保存到本地
            PreferencesManager.getInstance(mContext).put(userInfo);
            //将当前修改值告诉之前的activity
            EventBus.getDefault().post(userInfo);
            finish();
        }
    }
}
