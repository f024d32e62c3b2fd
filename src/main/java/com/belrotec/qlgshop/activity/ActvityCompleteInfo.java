/*
 * Form that collects payout details (Alipay account, account holder, bank, card number) and a
 * delivery address, then saves them. initView fills the payout fields from the stored user info
 * and starts REQUEST_GET_ADDRESS, and onSuccess copies the first address with status 1 into the
 * address fields and sets isAddAdress. Saving runs check(), then sends REQUEST_ADD_ADDRESS only
 * when no such address was loaded, plus REQUEST_EDIT_USER. doInBackground builds each call from
 * the current field text. The flags isAddAdress and isEditUser are shared between the two
 * responses, and the screen closes only once both are true.
 */
package com.belrotec.qlgshop.activity;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lljjcoder.citypickerview.widget.CityPickerView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.AddressBean;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.common.PreferencesManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;

import java.util.regex.Pattern;

public class ActvityCompleteInfo extends BaseActivity implements View.OnClickListener{


    private AppCompatEditText ali_account;
    private AppCompatEditText bank_user;
    private AppCompatEditText bank_name;
    private AppCompatEditText bank_no;
    private AppCompatEditText et_name;
    private AppCompatEditText et_phone;
    private AppCompatEditText et_select;
    private EditText et_address;
    private HomeAction action;
    /**
     * Request codes shared by request(), doInBackground and onSuccess; they must stay distinct, or
     * the switches would route a response to the wrong branch.
     */
    private final int REQUEST_GET_ADDRESS=100;
    private final int REQUEST_ADD_ADDRESS=101;
    private final int REQUEST_EDIT_USER=102;
    /**
     * isAddAdress becomes true once an address with status 1 is loaded or the add request
     * succeeds, and isEditUser once the user update succeeds; finish() runs only when both are
     * true.
     */
    boolean isAddAdress=false,isEditUser=false;
    /**
     * Loaded in initView, overwritten with the edited payout fields in doInBackground, then stored
     * again after a successful update.
     */
    private RegisterBean.ResultBean userInfo;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_complete_info;
    }



    @Override
    protected void initView() {
        action=new HomeAction(mContext);
        ali_account=(AppCompatEditText) findViewById(R.id.ali_account);
        bank_user=(AppCompatEditText) findViewById(R.id.bank_user);
        bank_name=(AppCompatEditText) findViewById(R.id.bank_name);
        bank_no=(AppCompatEditText) findViewById(R.id.bank_no);


        et_name=(AppCompatEditText) findViewById(R.id.et_name);
        et_phone=(AppCompatEditText) findViewById(R.id.et_phone);
        et_select=(AppCompatEditText) findViewById(R.id.et_select);
        et_address=(EditText) findViewById(R.id.et_address);

        // userInfo is read right after this call, so GetUserInfo has to return an object here.
        userInfo= ResultUtils.GetUserInfo(mContext);

        ali_account.setText(userInfo.getAlipay_name());
        bank_user.setText(userInfo.getAccount_name());
        bank_name.setText(userInfo.getBank_account());
        bank_no.setText(userInfo.getCard_no());

        // The loading dialog is hidden in onSuccess once the address list response arrives.
        DialogGenerate.showLoading(mContext);
        request(REQUEST_GET_ADDRESS);

        et_select.setOnClickListener(this);
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("请完善信息");

        TextView tvCommit=(TextView)findViewById(R.id.tvCommit);
        tvCommit.setText("保存");
        tvCommit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCommit:
                if (check()){
                    DialogGenerate.showLoading(mContext);
                    // Skips adding an address when one with status 1 was already loaded;
                    // isAddAdress is then already true, so only the user update decides when the
                    // screen finishes.
                    if (!isAddAdress){
                        request(REQUEST_ADD_ADDRESS);
                    }
                    request(REQUEST_EDIT_USER);
                }

                break;
            case R.id.et_select:
                //关闭键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard first, because this field opens a picker instead of taking
                // typed text.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                CityPickerView cityPickerView=new CityPickerView(this);
                cityPickerView.show();
                // Joins the first three picked names with hyphens, so A, B and C become "A-B-C".
                cityPickerView.setOnCityItemClickListener((String[] citySelected) -> et_select.setText(citySelected[0]+"-"+citySelected[1]+"-"+citySelected[2]));
                break;
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure, showing one toast and, for
     * most fields, moving focus there; returns true only when every check passes.
     */
    private boolean check() {
        boolean checkResult = false;
        if (TextUtils.isEmpty(ali_account.getText())) {
            NToast.shortToast(mContext, "支付宝帐号不能为空");
            ali_account.requestFocus();
        } else if (TextUtils.isEmpty(bank_user.getText())) {
            NToast.shortToast(mContext, "开户名不能为空");
            bank_user.requestFocus();
        } else if (TextUtils.isEmpty(bank_name.getText())) {
            NToast.shortToast(mContext, "开户银行不能为空");
            bank_name.requestFocus();
        } else if (TextUtils.isEmpty(bank_no.getText())) {
            NToast.shortToast(mContext, "银行卡号不能为空");
            bank_no.requestFocus();
        } else if(bank_no.getText().length()<16||bank_no.getText().length()>19){
            NToast.shortToast(mContext, "银行卡号在16到19位");
        } else if (TextUtils.isEmpty(et_name.getText())) {
            NToast.shortToast(mContext, "收货人姓名不能为空");
            et_name.requestFocus();
        } else if (TextUtils.isEmpty(et_phone.getText())) {
            NToast.shortToast(mContext, "收货人手机号码不能为空");
            et_phone.requestFocus();
        } else{
            // Requires 11 characters in total: a 1, then one character from the bracket class,
            // then nine digits; "13800000000" is 1, 3 and nine digits, so it matches.
            Pattern p = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
            if (!p.matcher(et_phone.getText().toString()).matches()) {
                NToast.shortToast(mContext, "手机号不正确");
            } else if (TextUtils.isEmpty(et_select.getText())) {
                NToast.shortToast(mContext, "地区不能为空");
            } else if (TextUtils.isEmpty(et_address.getText())) {
                NToast.shortToast(mContext, "详细地址不能为空");
                et_address.requestFocus();
            } else{
                checkResult=true;
            }

        }


        return checkResult;
    }
    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        switch (requestCode){
            case REQUEST_GET_ADDRESS:
                return action.getAddressList();
            case REQUEST_ADD_ADDRESS:
                AddressBean.ResultBean bean = new AddressBean.ResultBean();
                bean.setMobile(et_phone.getText().toString().trim());
                bean.setArea(et_select.getText().toString().trim());
                bean.setAddress(et_address.getText().toString().trim());
                bean.setConsignee(et_name.getText().toString().trim());
                // Builds a new address from the four address fields instead of reusing a loaded
                // one.
                return action.editAddress(bean,"0");
            case REQUEST_EDIT_USER:
                // Writes the trimmed payout fields into the shared userInfo before sending it, so
                // this same object is stored when the update succeeds.
                userInfo.setAlipay_name(ali_account.getText().toString().trim());
                userInfo.setAccount_name(bank_user.getText().toString().trim());
                userInfo.setBank_account(bank_name.getText().toString().trim());
                userInfo.setCard_no(bank_no.getText().toString().trim());
                return action.editUserInfo(userInfo);
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode){
            case REQUEST_GET_ADDRESS:
                AddressBean addressList= (AddressBean) result;
                // Uses only the first entry with status 1. If no entry has that status, the fields
                // stay empty and isAddAdress stays false.
                if(ResultUtils.CheckResult(null,addressList)){
                    for (AddressBean.ResultBean itemBean:addressList.getResult()) {
                        if (itemBean.getStatus()==1){
                            isAddAdress=true;
                            et_name.setText(itemBean.getConsignee());
                            et_select.setText(itemBean.getArea());
                            et_address.setText(itemBean.getAddress());
                            et_phone.setText(itemBean.getMobile());
                            break;
                        }
                    }

                }
                break;
            case REQUEST_ADD_ADDRESS:
                // On failure this shows the response message, or a generic error when the result
                // is null, and the screen stays open.
                isAddAdress = ResultUtils.CheckResult(null, (BaseModel) result);
                if (!isAddAdress){
                    NToast.shortToast(mContext, result == null ? "数据错误" : ((BaseModel) result).getMsg());
                    break;
                }
                if (isAddAdress&&isEditUser){
                    finish();
                }
                break;
            case REQUEST_EDIT_USER:
                isEditUser = ResultUtils.CheckResult(null, (BaseModel) result);
                if (!isEditUser){
                    NToast.shortToast(mContext, result == null ? "数据错误" : ((BaseModel) result).getMsg());
                    break;
                }
                // Persists the updated userInfo so that later reads of the user info see the new
                // payout details.
                PreferencesManager.getInstance(mContext).put(userInfo);
                if (isEditUser&&isAddAdress){
                    finish();
                }
                break;
        }
        // Runs after every response, including failures that were reported by toast.
        DialogGenerate.hideLoading();
    }
}
