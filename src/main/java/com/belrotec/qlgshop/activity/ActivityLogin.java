/*
 * Signs a user in with a phone number and an SMS code, or skips straight to ActivityMainShop when
 * a previous login was stored. Each button goes through request with a code, doInBackground picks
 * the LoginAction or HomeAction call for that code, and onSuccess handles the bean of the same
 * code. A version check runs on start and can offer an update through UpdataService. The SMS
 * button runs a countdown on a main-thread Handler that onDestroy clears.
 */
package com.belrotec.qlgshop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.bean.SmsBean;
import com.belrotec.qlgshop.bean.VersionBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.services.LoginAction;
import com.belrotec.qlgshop.utils.CommonUtils;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.common.PreferencesManager;
import com.sd.core.network.http.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 名称：ActivityLogin
 * 描述：登录
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private LoginAction loginAction;
    private EditText et_code, et_phone;
    private TextView tvGetCode;
    /**
     * Request codes that route a call through doInBackground and onSuccess; each must be distinct.
     */
    private final int LOGIN_MOBILE = 2;
    private final int LOGIN_QQ = 3;
    private final int LOGIN_WX = 4;
    private final int LOGIN_CODE = 1;
    private final int CHECK_VERSION = 100;
    /**
     * Seconds left in the SMS countdown; the runnable in onSuccess counts it down and puts it back
     * to 60 when done.
     */
    private int time = 60;
    /**
     * Bound to the main looper so the countdown runnable can change tvGetCode directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    TextView tvReg;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    protected boolean isBack() {
        return false;
    }

    @Override
    protected void initView() {
        // A stored login flag skips this screen; the return comes before any field is set, so
        // nothing else here may rely on them on that path.
        boolean isLogin = PreferencesManager.getInstance(this).get("isLogin", false);
        if (isLogin) {
            MobclickAgent.onProfileSignIn(ResultUtils.GetUserInfo(mContext).getMobile());
            Intent intent = new Intent(this, ActivityMainShop.class);
            intent.putExtra("autoLogin", true);
            startActivity(intent);
            finish();
            return;
        }
        // The version check starts before the views are wired; its result is handled in onSuccess
        // under CHECK_VERSION.
        request(CHECK_VERSION);
        loginAction = new LoginAction(mContext);
        tvReg = (TextView) findViewById(R.id.tvReg);
        tvReg.setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.etUserPhone);
        et_code = (EditText) findViewById(R.id.etUserCode);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvGetCode.setOnClickListener(this);
        // Prefills the phone field with the last stored user's mobile when there is one.
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        if (userInfo != null) {
            et_phone.setText(userInfo.getMobile());
        }
        // The phone-state permission is asked only while no deviceId has been stored, and only if
        // it is not already held.
        if (TextUtils.isEmpty(PreferencesManager.getInstance(mContext).get("deviceId"))) {
            String[] perms = {"android.permission.READ_PHONE_STATE"};
            if (!EasyPermissions.hasPermissions(this, perms)) {
                EasyPermissions.requestPermissions(this, "应用需要获取手机标识", 100, perms);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCode:
                // The code is only requested for a phone number that passes checkMobile, which
                // shows its own toast otherwise.
                if (checkMobile()) {
                    DialogGenerate.showLoading(mContext);
                    request(LOGIN_CODE);
                }
                break;
            case R.id.btnLogin:
                if (check()) {
                    DialogGenerate.showLoading(mContext);
                    request(LOGIN_MOBILE);
                }
                break;
            case R.id.tvReg:
                startActivity(new Intent(mContext, ActivityRegster.class));
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        Object o;
        switch (requestCode) {

            case LOGIN_MOBILE:
                // Reads the fields at request time, so the values sent are those in the boxes when
                // the request runs.
                o = loginAction.loginByMobile(et_phone.getText().toString(), et_code.getText().toString());
                break;
            case CHECK_VERSION:
                o = new HomeAction(mContext).getVersion();
                break;
            case LOGIN_CODE:
                o = loginAction.getSmsCode(et_phone.getText().toString());
                break;
            default:
                o = super.doInBackground(requestCode);
                break;
        }
        return o;
    }

    /**
     * Needs a valid phone first and then a non-empty code; each failure shows one toast and
     * returns false.
     */
    private boolean check() {
        String code = et_code.getText().toString();
        if (checkMobile()) {
            if (TextUtils.isEmpty(code)) {
                showToast("验证码不能为空");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean checkMobile() {
        String phone = et_phone.getText().toString();
        // The number must be exactly 11 characters: a 1, one character from the bracket class,
        // then nine digits, so 13812345678 passes while 12812345678 or a 10-digit number fails.
        Pattern p = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
        Matcher m = p.matcher(phone);
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空");

        } else if (!m.matches()) {
            showToast("手机号码格式错误");

        } else {
            return true;
        }
        return false;
    }


    @Override
    protected void onInitStatusBar() {
        if (mToolbar != null) {
            mToolbar.setBackgroundResource(R.color.body_gray);
            // Devices at API 21 or lower get black instead of gray.
            if (Build.VERSION.SDK_INT <= 21) {
                mToolbar.setBackgroundResource(R.color.black);
            }
            mToolbar.setTitle("");
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

        switch (requestCode) {
            case LOGIN_MOBILE:
                RegisterBean bean = (RegisterBean) result;
                if (ResultUtils.CheckResult(mContext, bean)) {
                    MobclickAgent.onProfileSignIn(et_phone.getText().toString());
                    // Stores the returned result object and the isLogin flag that initView reads
                    // on the next start to skip this screen.
                    PreferencesManager.getInstance(mContext).put(bean.getResult());
                    PreferencesManager.getInstance(mContext).put("isLogin", true);
                    startActivity(new Intent(mContext, ActivityMainShop.class));
                    finish();
                } else if (bean != null && bean.getCode() == 1004) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_login_unuser, null, false);
                    TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
                    dialog = new AlertDialog.Builder(mContext).setView(view).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hide = false;
                        }
                    });
                    view.findViewById(R.id.btn_ok).setOnClickListener(
                            v -> {
                            if (hide) {
                                dialog.dismiss();
                            } else {
                                hide = true;
                                tv.setText(R.string.tishi);
                            }

                        });
                }
                break;

            case LOGIN_CODE:
                SmsBean smsBean = (SmsBean) result;
                if (ResultUtils.CheckResult(mContext, smsBean)) {
                    showToast("验证码发送成功");
                    // The first run is posted at once, so the button shows 59 right away, then 58,
                    // 57 and so on each second; the run that brings time to 0 resets it to 60 and
                    // re-enables the button, about 59 seconds later.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            time--;
                            if (time > 0) {
                                tvGetCode.setEnabled(false);
                                tvGetCode.setText(String.valueOf(time));
                                mHandler.postDelayed(this, 1000);
                            } else {
                                time = 60;
                                tvGetCode.setEnabled(true);
                                tvGetCode.setText(R.string.login_user_get_code);
                            }
                        }
                    });
                }
                break;
            case CHECK_VERSION:
                final VersionBean versionBean = (VersionBean) result;
                // A null context is passed to the check here; an update is offered only when the
                // server's version code is greater than the installed one.
                if (ResultUtils.CheckResult(null, versionBean) && versionBean.getResult().getVersioncode() > CommonUtils.getVersionCode(mContext)) {
                    AlertView alertView = new AlertView("版本更新", versionBean.getResult().getContent(),
                            "取消", new String[]{"更新"}, null, this,
                            AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Cancel does nothing; the other button starts UpdataService with the
                            // download path.
                            if (position == AlertView.CANCELPOSITION) {
                                return;
                            }
                            Intent intent = new Intent(mContext, UpdataService.class);
                            intent.putExtra("url", versionBean.getResult().getPath());
                            startService(intent);
                        }
                    });
                    // Not cancelable, so the user has to pick one of the two buttons.
                    alertView.setCancelable(false);

                    alertView.show();

                }
                break;
        }
        // Runs for every code, including CHECK_VERSION, which showed no loading dialog.
        DialogGenerate.hideLoading();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown step so it does not touch views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Kept as fields so the OK-button lambda and the dismiss listener share the same dialog and
     * step flag.
     */
    AlertDialog dialog;
    boolean hide = false;
}
