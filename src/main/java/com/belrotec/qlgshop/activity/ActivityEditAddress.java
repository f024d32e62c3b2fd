/*
 * Shows a form for one delivery address, pre-filled when the launching intent carries an "address"
 * extra, and sends it through HomeAction.editAddress. Tapping the area field hides the keyboard
 * and opens a city picker that writes the chosen area into that field. Save runs check(), then
 * queues request 100 when the bean has an id or 101 otherwise. doInBackground copies the form into
 * the bean and sends it; onSuccess closes the screen once ResultUtils.CheckResult accepts the
 * reply.
 */
package com.belrotec.qlgshop.activity;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lljjcoder.citypickerview.widget.CityPickerView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.AddressBean;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityEditAddress extends BaseActivity  implements View.OnClickListener{

    private HomeAction action;
    private AppCompatEditText tv;
    private AppCompatEditText et_name;
    private AppCompatEditText et_phone;
    private AppCompatEditText et_select;
    private AppCompatEditText et_address;
    private CheckBox cb_default;
    /**
     * Non-null with an id means edit mode; otherwise a new address (a failed create leaves a bean
     * without an id). doInBackground fills this bean with the form values before sending it.
     */
    private AddressBean.ResultBean bean=null;
    @Override
    protected int getContentLayout() {
        return R.layout.activity_edit_address;
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void initView() {
        action=new HomeAction(mContext);
        // tv and et_select are bound to the same view (R.id.et_select), so the picker's text lands
        // in the field that check() and doInBackground read.
        tv = (AppCompatEditText)findViewById(R.id.et_select);
        tv.setOnClickListener(this);
        et_name=(AppCompatEditText)findViewById(R.id.et_name);
        et_phone=(AppCompatEditText)findViewById(R.id.et_phone);
        et_select=(AppCompatEditText)findViewById(R.id.et_select);
        et_address=(AppCompatEditText)findViewById(R.id.et_address);
        cb_default=(CheckBox)findViewById(R.id.cb_default);
        if(getIntent()!=null&&getIntent().getSerializableExtra("address")!=null){
            bean=(AddressBean.ResultBean) getIntent().getSerializableExtra("address");
        }
        if(bean!=null){
            et_name.setText(bean.getConsignee());
            et_address.setText(bean.getAddress());
            et_select.setText(bean.getArea());
            // Only a status of 1 ticks the box; doInBackground writes it back as 1 or 0.
            cb_default.setChecked(bean.getStatus()==1?true:false);
            et_phone.setText(bean.getMobile());
        }
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("修改地址");
        TextView tv_save=(TextView) findViewById(R.id.tvCommit);
        tv_save.setText("保存");
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.et_select:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The area field is an edit text, so a tap can raise the soft keyboard; it is
                // hidden before the picker opens.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                CityPickerView cityPickerView = new CityPickerView(this);
                cityPickerView.show();
                //添加监听
                cityPickerView.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
                    @Override
                    public void onSelected(String... citySelected) {
                        // The three selected parts are joined with dashes, e.g. "X", "Y", "Z"
                        // gives "X-Y-Z".
                        tv.setText(citySelected[0]+"-"+citySelected[1]+"-"+citySelected[2]);
                    }
                });
                break;
            case R.id.tvCommit:
                if(check()){
                    // An address passed in without an id is treated as new and goes through
                    // request 101.
                    if(bean!=null&&bean.getId()!=null){
                        request(100);
                    }else {
                        request(101);
                    }
                    // The loading dialog is hidden again in onSuccess.
                    DialogGenerate.showLoading(mContext);
                }
                break;
        }
    }


    /**
     * Checks run in this order: name, phone present, phone pattern, area, detail address. The
     * first failure shows a toast and returns false; every failing field except the area also
     * takes focus.
     */
    private boolean check(){
        boolean result=false;
        if(TextUtils.isEmpty(et_name.getText())){
            NToast.shortToast(mContext,"收货人姓名不能为空");
            et_name.requestFocus();
        }else if(TextUtils.isEmpty(et_phone.getText())){
            NToast.shortToast(mContext,"手机号不能为空");
            et_phone.requestFocus();
        }else {
            //验证手机号是否合法
            String phone=et_phone.getText().toString();
            // Accepts 11 characters: a 1, one character from the bracketed class, then nine
            // digits. For example, "13812345678" matches, but the ten-digit "1381234567" does not.
            Pattern p = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
            Matcher m = p.matcher(phone);
            if(!m.matches()){
                NToast.shortToast(mContext,"手机号码格式错误");
                et_phone.requestFocus();
            }else {
                if(TextUtils.isEmpty(et_select.getText())){
                    NToast.shortToast(mContext,"地区不能为空");
                }else if(TextUtils.isEmpty(et_address.getText())){
                    NToast.shortToast(mContext,"详细地址不能为空");
                    et_address.requestFocus();
                }else {
                    result=true;
                }
            }
        }
        return result;
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // For a new address the server gets "0" as the id; request 100 uses the id of the bean
        // passed in.
        String editid="0";
        switch (requestCode){
            case 100:
                editid=bean.getId();
                break;
            case 101:
                editid="0";
                // Request 101 always starts from a fresh bean, so no field from an earlier bean is
                // sent.
                bean=new AddressBean.ResultBean();
                break;
        }
        bean.setAddress(et_address.getText().toString().trim());
        bean.setArea(et_select.getText().toString().trim());
        bean.setStatus(cb_default.isChecked()?1:0);
        bean.setConsignee(et_name.getText().toString().trim());
        bean.setMobile(et_phone.getText().toString().trim());
        return action.editAddress(bean,editid);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // This local bean shadows the address field and holds only the server reply.
        BaseModel bean=(BaseModel)result;
        if(ResultUtils.CheckResult(mContext,bean)){
            // When the check fails, the screen stays open with the form intact so the user can
            // retry.
            finish();
        }
        DialogGenerate.hideLoading();
    }
}
