/*
 * Runs a registration screen where the user enters a nickname, a mobile number and an SMS code,
 * and scans a QR code before the account can be created. Every text edit and every QR result
 * re-runs check(false), which enables the register button only when all four inputs are present
 * and valid. Network work is keyed by request code: 1 fetches the SMS code and 2 registers, each
 * built in doInBackground and handled in onSuccess. The QR text comes either from the scanner
 * activity or from a gallery image decoded by parseBitmap, and parseResult decrypts it into the
 * qrcode field that registration sends.
 */
package com.belrotec.qlgshop.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.qrcode.decode.DecodeUtils;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.bean.SmsBean;
import com.belrotec.qlgshop.services.RegisterAction;
import com.belrotec.qlgshop.utils.AESUtil;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.zxing.CaptureActivity;
import com.sd.core.common.ActivityPageManager;
import com.sd.core.common.PreferencesManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 注册页面
 */

public class ActivityRegster extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    Button btn_reg;
    EditText et_phone;
    EditText et_code;
    PopupWindow popupWindow;
    RegisterAction registerAction;
    private EditText etUserNick;
    private TextView tv_get_code;
    private TextView tv_qrcode;
    /**
     * Request code for the scanner activity; onActivityResult reads the scanned text from its
     * "qrcode" extra.
     */
    private final int REQUEST_CODE = 101;//回调参数
    /**
     * Request code for the crop intent started by crop(); that branch reads the cropped image as a
     * Bitmap from the "data" extra.
     */
    private final int PHOTO_REQUEST_CUT = 1002;// 结果
    /**
     * Request code for the gallery pick started by readImage(); the returned Uri is loaded into a
     * Bitmap by Glide.
     */
    private final int PHOTO_REQUEST_SELECT = 1001;// 结果
    /**
     * Main-looper handler so the countdown runnable can touch views directly; onDestroy clears it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left before another SMS code can be requested; the countdown resets it to 60 when it
     * reaches zero.
     */
    private int time = 60;
    /**
     * Decrypted QR content; check() will not enable registration while it is empty, and
     * doInBackground sends it with the registration request.
     */
    String qrcode;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {

        // Optional phone number from the caller; it is applied after the watchers are attached, so
        // setting it also runs check(false).
        String phone = getIntent().getStringExtra("phone");
        //初始化Action
        registerAction = new RegisterAction(mContext);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(R.string.reg_title);
        }

        findViewById(R.id.btnReg).setOnClickListener(this);
        findViewById(R.id.rl_read_qrcode).setOnClickListener(this);
        etUserNick = (EditText) findViewById(R.id.etUserNick);
        tv_get_code = (TextView) findViewById(R.id.tvGetCode);
        tv_qrcode = (TextView) findViewById(R.id.tv_qrcode);
        tv_get_code.setOnClickListener(this);
        btn_reg = (Button) findViewById(R.id.btnReg);
        et_phone = (EditText) findViewById(R.id.etUserPhone);
        et_code = (EditText) findViewById(R.id.etUserCode);

        // All three watchers re-validate silently on each edit, so the button's enabled state
        // follows the input without showing toasts.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                check(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                check(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etUserNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                check(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone);
        }

        // Camera and storage permissions are asked for at startup with request code 100, the same
        // code the camera button uses later.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(mContext, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "扫描二维码需要读取写入文件，和使用摄像头权限", 100, perms);
        }
    }

    /**
     * Validates nickname, then phone, then SMS code, then the QR value, stopping at the first
     * failure; returns true only when all four pass. With showNotify true the first failing field
     * gets a toast, which is how the register button reports errors.
     */
    private boolean check(boolean showNotify) {
        boolean result = false;
        String code = et_code.getText().toString();
        // Turned off before the checks and turned back on only at the end of the full chain, so
        // any failed step leaves the button disabled.
        btn_reg.setEnabled(false);
        if (TextUtils.isEmpty(etUserNick.getText())) {
            if (showNotify) {
                NToast.shortToast(mContext, "昵称不能为空");
            }
        } else if (checkMobile(showNotify)) {
            if (TextUtils.isEmpty(code)) {
                if (showNotify) {
                    NToast.shortToast(mContext, "验证码不能为空");
                }
            } else if (!TextUtils.isEmpty(qrcode)) {
                btn_reg.setEnabled(true);
                result = true;
            }
        }

        return result;
    }

    /**
     * 检查手机号
     */
    private boolean checkMobile(boolean showToast) {
        boolean result = false;
        String phone = et_phone.getText().toString();
        // Eleven digits, starting with 1 and a second digit from the class: "13812345678" matches,
        // while "12812345678" fails on its second digit and "1381234567" fails for having only ten
        // digits.
        String regex = "^1[3|4|5|7|8]\\d{9}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        // Emptiness is tested before the pattern result so an empty field gets its own message
        // instead of the format error.
        if (TextUtils.isEmpty(phone)) {
            if (showToast) {
                NToast.shortToast(mContext, "手机号不能为空");
            }
        } else if (!m.matches()) {
            if (showToast) {
                NToast.shortToast(mContext, "手机号码格式错误");
            }
        } else {
            result = true;
        }

        return result;
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        if (mToolbar != null) {
            mToolbar.setBackgroundResource(R.color.body_red);
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        Object result = null;
        switch (requestCode) {
            case 1:
                result = registerAction.getSmsCode(et_phone.getText().toString());
                break;
            case 2:
                // Phone and nickname are trimmed here, but the SMS code is sent exactly as typed.
                result = registerAction.register(et_phone.getText().toString().trim(), et_code.getText().toString(), qrcode, etUserNick.getText().toString().trim());
                break;
            default:
                result = super.doInBackground(requestCode);
                break;
        }
        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result still closes the loading dialog that onClick opened before the request.
        if (result == null) {
            DialogGenerate.hideLoading();
            NToast.shortToast(mContext, "返回数据为空");
        } else {
            switch (requestCode) {
                case 1: {
                    DialogGenerate.hideLoading();
                    SmsBean smsBean = (SmsBean) result;
                    if (ResultUtils.CheckResult(mContext, smsBean)) {
                        NToast.shortToast(mContext, "验证码发送成功");
                        // 倒计时，每秒刷新一次获取验证码按钮
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                time--;
                                if (time > 0) {
                                    tv_get_code.setEnabled(false);
                                    tv_get_code.setText(String.valueOf(time));
                                    mHandler.postDelayed(this, 1000);
                                } else {
                                    // Restoring 60 here lets the next successful send start a full
                                    // countdown again.
                                    time = 60;
                                    tv_get_code.setEnabled(true);
                                    tv_get_code.setText(R.string.login_user_get_code);
                                }
                            }
                        });

                    }
                }
                break;
                case 2: {
                    DialogGenerate.hideLoading();
                    RegisterBean registerBean = (RegisterBean) result;
                    if (ResultUtils.CheckResult(mContext, registerBean)) {

                        // The result object and an isLogin flag are stored so the user counts as
                        // logged in once registration succeeds.
                        PreferencesManager.getInstance(mContext).put(registerBean.getResult());
                        PreferencesManager.getInstance(mContext).put("isLogin", true);

                        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_register, null, false);
                        // The dialog cannot be dismissed by back or outside touch, so the OK
                        // button is the only way onward.
                        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(view).create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                        TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
                        TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
                        TextView tv_3 = (TextView) view.findViewById(R.id.tv_3);
                        tv_1.setText(getString(R.string.tuijianren, registerBean.getResult().getSuperiorname()));
                        tv_2.setText(getString(R.string.idcode, registerBean.getResult().getId()));
                        tv_3.setText(getString(R.string.numuser, registerBean.getResult().getNumberno()));
                        // OK opens the main shop screen and closes both the login screen and this
                        // one, so back does not return to either.
                        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
                            alertDialog.dismiss();
                            startActivity(new Intent(mContext, ActivityMainShop.class));
                            ActivityPageManager.getInstance().finishActivity(ActivityLogin.class);
                            finish();
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the activity's own views and the popup's camera and photo buttons, since
        // scanQrcode registers this activity as their listener.
        switch (v.getId()) {
            case R.id.toolbar:
                finish();
                break;
            case R.id.tvGetCode:
                // Requesting an SMS code needs only a valid phone number, not the other fields.
                if (checkMobile(true)) {
                    DialogGenerate.showLoading(mContext);
                    request(1);
                }
                break;
            case R.id.rl_read_qrcode:
                scanQrcode();
                break;
            case R.id.btnReg:
                // check(true) shows a toast for the first missing or invalid field; the loading
                // dialog opens only when the request is actually sent.
                if (check(true)) {
                    DialogGenerate.showLoading(mContext);
                    request(2);
                }
                break;
            case R.id.btn_camera: { //二维码
                popupWindow.dismiss();
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!EasyPermissions.hasPermissions(mContext, perms)) {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(this, "扫描二维码需要读取写入文件，和使用摄像头权限", 100, perms);
                } else {
                    scanCamera();
                }
            }
            break;
            case R.id.btn_photo: {
                popupWindow.dismiss();
                String[] perm = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Picking from the gallery needs storage access only, so it uses request code 101
                // and does not ask for the camera.
                if (!EasyPermissions.hasPermissions(mContext, perm)) {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(this, "扫描二维码需要读取写入文件权限", 101, perm);
                } else {
                    readImage();
                }
            }
            break;
        }
    }

    /**
     * Creates the bottom popup on first use and reuses it afterwards; the window behind is dimmed
     * to half alpha while it shows, and the cancel button restores full alpha.
     */
    private void scanQrcode() {
        if (popupWindow != null) {
            DialogGenerate.backgroundAlpha(ActivityRegster.this, 0.5f);
            popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_parse_qrcode, null, false);
            popupWindow = DialogGenerate.generatePopWindow(this, view);
            view.findViewById(R.id.btn_camera).setOnClickListener(this);
            view.findViewById(R.id.btn_photo).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogGenerate.backgroundAlpha(ActivityRegster.this, 1f);
                    popupWindow.dismiss();
                }
            });
            DialogGenerate.backgroundAlpha(ActivityRegster.this, 0.5f);
            popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 二维码扫描
     */
    private void scanCamera() {
        Intent intent = new Intent(getApplication(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The loading dialog opened here is closed by parseBitmap once decoding finishes, or by
     * onActivityResult when no image comes back.
     */
    private void readImage() {
        DialogGenerate.showLoading(mContext);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_REQUEST_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each returned result to its decode path; a scanner result without a "qrcode"
        // extra leaves qrcode unchanged.
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                if (data.getStringExtra("qrcode") != null) {
                    parseResult(data.getStringExtra("qrcode"));
                }
            } else {
                // 请求二维码的识别结果失败
                DialogGenerate.hideLoading();
            }
        } else if (requestCode == PHOTO_REQUEST_SELECT) {
            if (data != null) {
                Uri uri = data.getData();
                // Glide loads the image asynchronously, so parseBitmap runs later in
                // onResourceReady rather than inside this call.
                Glide.with(this).load(uri).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        parseBitmap(resource);
                    }
                });
            } else {
                DialogGenerate.hideLoading();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap != null) {
                parseBitmap(bitmap);
            } else {
                DialogGenerate.hideLoading();
            }
        } else {
            DialogGenerate.hideLoading();
        }
    }

    /**
     * 描述：解析Bitmap内容.
     */
    private void parseBitmap(Bitmap bitmap) {
        // Decodes the image with both ZXing and ZBar and prefers the ZXing text, using ZBar only
        // when ZXing returns empty.
        String resultZxing = new DecodeUtils(DecodeUtils.DECODE_MODE_QRCODE).decodeWithZxing(bitmap);
        String resultZbar = new DecodeUtils(DecodeUtils.DECODE_MODE_QRCODE).decodeWithZbar(bitmap);
        Log.e(tag, "zxing:" + resultZxing);
        Log.e(tag, "resultZbar:" + resultZbar);
        if (!TextUtils.isEmpty(resultZxing)) {
            parseResult(resultZxing);
        } else if (!TextUtils.isEmpty(resultZbar)) {
            parseResult(resultZbar);
        } else {
            NLog.e(tag, "二维码解析失败");
            tv_qrcode.setText("二维码解析失败，请重新选取");
        }
        // Runs on every path, including decode failure, so the loader opened by readImage always
        // closes here.
        DialogGenerate.hideLoading();
    }

    /**
     * 描述：裁减图片.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks for a square 250 by 250 JPEG crop returned inline through return-data, which the
        // PHOTO_REQUEST_CUT branch reads as the "data" extra.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private void parseResult(String result) {
        try {
            NLog.e(tag, "扫描结果：" + result);
            // 取最后一个"?"之后的内容进行解密
            String decodeResult = result.substring(result.lastIndexOf("?") + 1);
            qrcode = AESUtil.Decrypt(decodeResult, AESUtil.getKey());
            // Needed because a new qrcode value changes no text field, so no watcher would
            // re-validate the register button.
            check(false);
            if (!TextUtils.isEmpty(qrcode)) {
                tv_qrcode.setText("扫描成功");
            } else {
                tv_qrcode.setText("二维码解析失败，请重新选取");
            }
        } catch (Exception e) {
            if (e != null)
                NLog.e(e);
            // Any decode or decryption error leaves the previous qrcode value in place and only
            // updates the label.
            tv_qrcode.setText("二维码解析失败，请重新选取");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending countdown runnable so it does not keep reposting or touch views
        // after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shown for denials from both the startup request and the camera or photo buttons, since
        // all of them share this callback.
        NToast.shortToast(mContext, "权限不足，无法扫描二维码");
    }
}
