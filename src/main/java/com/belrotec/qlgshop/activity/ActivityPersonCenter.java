/*
 * Shows the signed-in user's profile and lets them edit it. initView fills the views from the
 * locally cached user, and each row opens an editor screen. Tapping the avatar opens a popup
 * offering the camera or the gallery. The picked image is stored in avatarFile, and request(100)
 * hands it to the base class's doInBackground/onSuccess callbacks, which upload it, update and
 * save the cached user, and post it on EventBus. onEventMainThread then redraws the views. Camera
 * and storage permissions are requested on every onStart.
 */
package com.belrotec.qlgshop.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.AvatarBean;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.BitmapUtils;
import com.belrotec.qlgshop.utils.CommonUtils;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.common.PreferencesManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivityPersonCenter extends BaseActivity implements View.OnClickListener, View.OnTouchListener, EasyPermissions.PermissionCallbacks{

    /**
     * Request codes for the child screens. The nick, WeChat and Alipay codes are also sent as the
     * KEY_TYPE extra, so one ActivityNormal screen can serve all three fields. Only REQUEST_CAMERA
     * and REQUEST_SYSTEM_PHOTO have cases in onActivityResult.
     */
    public final static int REQUEST_WEIXIN = 0x65;
    public final static int REQUEST_ALIPAY = 0x66;
    public static final int REQUEST_NICK = 0x67;
    public static final int REQUEST_SEX = 0x68;
    public static final int REQUEST_PHONE = 0x69;
    public static final int REQUEST_CAMERA = 0x6a;
    public static final int REQUEST_SYSTEM_PHOTO = 0x6b;
    public static final int REQUEST_BANK = 0x6c;
    /**
     * Extra keys put on the ActivityNormal intents: the screen title, the current value, and the
     * request code repeated as the field type.
     */
    static final String KEY_TITLE = "TITLE";
    static final String KEY_VALUE = "VALUE";
    static final String KEY_TYPE = "TYPE";

    private HomeAction action;
    private TextView tv_nick;      //昵称
    private TextView tv_sex;       //性别
    private TextView tv_phone;     //手机号
    private TextView tv_alipay;    //支付宝
    private TextView tv_weixin;    //微信
    private TextView tv_bank;      //银行卡
    /**
     * Image to upload; onActivityResult sets it just before request(100), and doInBackground reads
     * it.
     */
    private File avatarFile;

    private SimpleDraweeView sdvUserPhoto;

    /**
     * Replaced on each avatar tap; the camera, gallery and cancel handlers dismiss whichever
     * instance was created last.
     */
    private PopupWindow popupWindow;     //弹窗

    @Override
    protected int getContentLayout() {
        return R.layout.activity_person_center;
    }

    @Override
    protected void initView() {
        action = new HomeAction(mContext);
        // Registration here is paired with unregister in onDestroy, so user updates posted while
        // the screen exists reach onEventMainThread.
        EventBus.getDefault().register(this);
        findViewById(R.id.rl_nick).setOnClickListener(this);
        findViewById(R.id.rl_weixin).setOnClickListener(this);
        findViewById(R.id.rl_alipay).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_bank).setOnClickListener(this);

        sdvUserPhoto = (SimpleDraweeView) findViewById(R.id.sdvUserPhoto);
        sdvUserPhoto.setOnClickListener(this);

        tv_nick = (TextView) findViewById(R.id.tv_nick);      //昵称
        tv_sex = (TextView) findViewById(R.id.tv_sex);       //性别
        tv_phone = (TextView) findViewById(R.id.tv_mobile);     //手机号
        tv_alipay = (TextView) findViewById(R.id.tv_alipay);    //支付宝
        tv_weixin = (TextView) findViewById(R.id.tv_wx);    //微信
        tv_bank = (TextView) findViewById(R.id.tv_bank);  //银行卡
        // Profile comes from the local cache, not the network; iniUserInfo needs every view above
        // already found.
        RegisterBean.ResultBean user = ResultUtils.GetUserInfo(this);
        iniUserInfo(user);
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("个人信息");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdvUserPhoto:       //头像
                // Popup content is inflated fresh on each tap; the camera and gallery buttons
                // route back into this same onClick with their own ids.
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_user_photo, null, false);
                popupWindow = DialogGenerate.generatePopWindow(this, contentView);
                contentView.findViewById(R.id.btn_camera).setOnClickListener(this);
                contentView.findViewById(R.id.btn_photo).setOnClickListener(this);
                contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogGenerate.backgroundAlpha(ActivityPersonCenter.this, 1.0f);
                        popupWindow.dismiss();
                    }
                });
                // Dims the page to half opacity while the popup shows; the cancel handler sets it
                // back to 1.0 before dismissing.
                DialogGenerate.backgroundAlpha(this, 0.5f);
                popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rl_nick:      //昵称
                Intent intent = new Intent(mContext, ActivityNormal.class);
                intent.putExtra(KEY_TITLE, "昵称");
                // The nick and WeChat editors get the text currently on screen, while the Alipay
                // editor reads the value from the cached user instead.
                intent.putExtra(KEY_VALUE, tv_nick.getText().toString());
                intent.putExtra(KEY_TYPE, REQUEST_NICK);
                startActivityForResult(intent, REQUEST_NICK);
                break;
            case R.id.rl_sex:      //性别
                Intent intentSex = new Intent(mContext, ActivitySex.class);
                startActivityForResult(intentSex, REQUEST_SEX);
                break;
            case R.id.rl_alipay:    //支付宝账号
                Intent intentAlipay = new Intent(mContext, ActivityNormal.class);
                intentAlipay.putExtra(KEY_TITLE, "支付宝帐号");
                intentAlipay.putExtra(KEY_VALUE, ResultUtils.GetUserInfo(mContext).getAlipay_name());
                intentAlipay.putExtra(KEY_TYPE, REQUEST_ALIPAY);
                startActivityForResult(intentAlipay, REQUEST_ALIPAY);
                break;
            case R.id.rl_bank:      //银行卡信息
                // Bank and address screens start without a request code, so no result comes back
                // here for them.
                Intent intent1 = new Intent(mContext, ActivityEditBank.class);
                startActivity(intent1);
                break;
            case R.id.rl_weixin:    //微信
                Intent intentWeixin = new Intent(mContext, ActivityNormal.class);
                intentWeixin.putExtra(KEY_TITLE, "微信号");
                intentWeixin.putExtra(KEY_VALUE, tv_weixin.getText().toString());
                intentWeixin.putExtra(KEY_TYPE, REQUEST_WEIXIN);
                startActivityForResult(intentWeixin, REQUEST_WEIXIN);
                break;
            case R.id.rl_address:   //收货地址
                Intent intent2 = new Intent(mContext, ActivityAddressManager.class);
                startActivity(intent2);
                break;
            case R.id.btn_camera:
                // If launching the camera throws, the permissions are requested under
                // REQUEST_CODE_QRCODE_PERMISSIONS_CAMERA. Granting them makes onPermissionsGranted
                // retry the launch. The popup is dismissed on both paths.
                try {
                    //启动系统照相机
                    Intent intent_photo = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent_photo, REQUEST_CAMERA);
                }catch (Exception e){
                    String[] perms = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (!EasyPermissions.hasPermissions(this, perms)){

                        EasyPermissions.requestPermissions(this, "上传头像需要打开相机和散光灯的权限", REQUEST_CODE_QRCODE_PERMISSIONS_CAMERA, perms);
                    }
                    NLog.e(e);
                }
                popupWindow.dismiss();
                break;
            case R.id.btn_photo:
                //选择照片
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, REQUEST_SYSTEM_PHOTO);
                popupWindow.dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; each branch only proceeds when data and its contents are
        // non-null.
        Bitmap photo = null;
        String path = null;
        Uri photo_uri;
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (data!=null){
                    Bundle bundle = data.getExtras();
                    if (bundle!=null){
                        // A capture intent without an output location returns a small Bitmap in
                        // the "data" extra. It is saved to a file so that both the camera and
                        // gallery paths upload a File.
                        photo = (Bitmap) bundle.get("data"); //get bitmap
                        path = BitmapUtils.saveBitmap(mContext, photo);
                        if (path!=null){
                            avatarFile = new File(path);
                            // Starts the upload and shows a loading dialog, which onSuccess hides.
                            request(100);
                            DialogGenerate.showLoading(mContext);
                        }else
                            NToast.shortToast(mContext, "保存图片失败");
                    }
                }
                break;
            case REQUEST_SYSTEM_PHOTO:
                if (data != null) {
                    photo_uri = data.getData();
                    if (photo_uri!=null){
                        // Converts the gallery content URI to a filesystem path so the image can
                        // be wrapped in a File for upload.
                        String imagePath = CommonUtils.getImageAbsolutePath(this, photo_uri);
                        avatarFile = new File(imagePath);
                        request(100);
                        DialogGenerate.showLoading(mContext);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Loads the avatar URL through Fresco and copies six profile fields into their text views. It
     * is used both at startup and for every user bean received from EventBus.
     */
    private void iniUserInfo(RegisterBean.ResultBean user) {
        FrescoUtils.setImageNet(sdvUserPhoto, user.getAvatar());
        tv_nick.setText(user.getNick_name());
        tv_weixin.setText(user.getWx_name());
        tv_phone.setText(user.getMobile());
        tv_sex.setText(user.getSex());
        tv_alipay.setText(user.getAlipay_name());
        tv_bank.setText(user.getCard_no());
    }

    /**
     * Runs on the main thread for any RegisterBean.ResultBean posted on EventBus, including the
     * one this activity posts from onSuccess after an avatar upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RegisterBean.ResultBean user) {
        iniUserInfo(user);
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // Ignores requestCode, so every request made by this activity uploads avatarFile.
        return action.editAvata(avatarFile);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Only when CheckResult accepts the response is the returned avatar URL copied into the
        // cached user. That user is then saved through PreferencesManager and broadcast.
        // hideLoading runs whether or not the check passes, so the spinner shown in
        // onActivityResult is always cleared.
        AvatarBean avatarBean = (AvatarBean) result;
        if (ResultUtils.CheckResult(mContext, avatarBean)){
            RegisterBean.ResultBean user = ResultUtils.GetUserInfo(mContext);
            user.setAvatar(avatarBean.getResult());
            PreferencesManager.getInstance(mContext).put(user);
            EventBus.getDefault().post(user);
        }
        DialogGenerate.hideLoading();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
        }
        // Returning false leaves the touch event unconsumed, so normal handling continues.
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the camera-fallback request code relaunches the camera; a grant for the onStart
        // request code does nothing here.
        if (requestCode == REQUEST_CODE_QRCODE_PERMISSIONS_CAMERA){
            try {
                //启动系统照相机
                Intent intent_photo = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent_photo, REQUEST_CAMERA);
            }catch (Exception e){
                NLog.e(e);
                NToast.shortToast(mContext, "权限不足，请在安全中心允许调用摄像头");
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, so a missing permission is asked for again
        // on each return.
        requestCodeQrcodePermissions();
    }

    /**
     * Code 1 belongs to the onStart request and code 2 to the camera fallback in onClick; keeping
     * them distinct decides which callback reacts to a grant.
     */
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS_CAMERA = 2;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // BaseActivity forwards to EasyPermissions, which makes onPermissionsGranted and the
        // @AfterPermissionGranted method fire.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * EasyPermissions calls this method again once code 1 is granted. hasPermissions then passes,
     * so the second call asks for nothing.
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQrcodePermissions() {
        String[] perms = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {

            EasyPermissions.requestPermissions(this, "上传头像需要打开相机和散光灯的权限", REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        }
    }
}
