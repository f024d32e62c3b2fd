/*
 * Shows the logged-in user's business card (nickname, avatar, mobile, a QR code and a background
 * chosen on the server) and lets the user share a snapshot of it. initView fills in the local
 * fields and fires two requests, one for the QR code image URL and one for the background index.
 * Sharing goes through PopShareWindow: picking a platform triggers REQUEST_SHARE, which renders
 * rl_share to a bitmap and uploads it with addShare. On success, onSuccess stores the returned id
 * and hands the bitmap to the window to share. If the share then fails or is cancelled, the stored
 * record is removed with REQUEST_DEL_SHARE.
 */
package com.belrotec.qlgshop.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.bean.ShareResult;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.BitmapUtils;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.widget.PopShareWindow;
import com.sd.core.network.http.HttpException;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

public class ActivityMingPian extends BaseActivity implements View.OnClickListener {
    PopShareWindow popShareWindow;
    /**
     * Request codes that doInBackground and onSuccess dispatch on.
     */
    private final int REQUEST_SHARE=100;
    private final int REQUEST_QRCODE=101;
    private final int REQUEST_DEL_SHARE=102;
    private final int REQUEST_QRCODE_BACKGROUND=103;
    private SimpleDraweeView sdvUserPhoto;
    private TextView tv_nick;
    private TextView tv_phone;
    /**
     * Platform chosen in the share window, set just before REQUEST_SHARE and sent with the upload;
     * -1 until a platform is picked.
     */
    private int sharePlatform=-1;
    /**
     * Backgrounds the server can select; its value is 1-based, so value n maps to imgs[n-1].
     */
    private int[] imgs=new int[]{R.mipmap.qrcode_001,R.mipmap.qrcode_002,R.mipmap.qrcode_003,R.mipmap.qrcode_004};
    private ImageView iv_qrcode;
    private RelativeLayout rl_share;
    private HomeAction action;
    /**
     * Id of the share record created by the last successful upload; it stays -1 until then, which
     * stops the error and cancel callbacks from requesting a delete.
     */
    private int shareId=-1;
    private ImageView sdv_bg;
    /**
     * Passed to the share window; only the error and cancel callbacks act, each requesting
     * deletion of the uploaded share record.
     */
    UMShareListener listener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareId>0) {
                request(REQUEST_DEL_SHARE);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (shareId>0) {
                request(REQUEST_DEL_SHARE);
            }
        }
    };

    @Override
    protected int getContentLayout() {
        return R.layout.activity_mingpian;
    }

    @Override
    protected void onStart() {
        super.onStart();
        String mPermissionList[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.SET_DEBUG_APP,Manifest.permission.SYSTEM_ALERT_WINDOW,Manifest.permission.GET_ACCOUNTS};
        ActivityCompat.requestPermissions(this,mPermissionList,100);
    }

    @Override
    protected void initView() {
        action = new HomeAction(mContext);
        sdv_bg = (ImageView)findViewById(R.id.sdv_bg);
        iv_qrcode=(ImageView)findViewById(R.id.iv_qrcode);
        tv_nick=(TextView)findViewById(R.id.tv_nick);
        tv_phone=(TextView)findViewById(R.id.tv_phone);
        sdvUserPhoto=(SimpleDraweeView)findViewById(R.id.sdvUserPhoto);
        // Text and avatar come from the locally stored user info; the QR code and background are
        // fetched from the server afterwards.
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        tv_nick.setText(userInfo.getNick_name());
        rl_share=(RelativeLayout)findViewById(R.id.rl_share);
        FrescoUtils.setImageNet(sdvUserPhoto,userInfo.getAvatar());
        tv_phone.setText(userInfo.getMobile());
        request(REQUEST_QRCODE);
        request(REQUEST_QRCODE_BACKGROUND);
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.person_mingpian);
        ImageView iv = (ImageView)findViewById(R.id.iv_fenxiang);
        iv.setImageResource(R.mipmap.fenxiang_white);
        iv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_fenxiang:
                // The share window is built once and reused; its platform callback records the
                // platform, shows the loading dialog and starts the upload.
                if (popShareWindow==null) {
                    popShareWindow = new PopShareWindow(mContext);
                    popShareWindow.setActivity(this);
                    popShareWindow.setListener(listener);
                    popShareWindow.setOnShareClickListener(new PopShareWindow.OnShareClickListener() {
                        @Override
                        public void onShare(int platform) {
                            sharePlatform=platform;
                            DialogGenerate.showLoading(mContext);
                            request(REQUEST_SHARE);
                        }
                    });
                }
                // Dims the activity background to 0.5 alpha while the share window sits at the
                // bottom of R.id.main.
                DialogGenerate.backgroundAlpha(this,0.5f);
                popShareWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the drawing cache that REQUEST_SHARE enabled on rl_share.
        rl_share.setDrawingCacheEnabled(false);
        super.onDestroy();
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        BaseModel bean=null;
        File file = null;
        String path = null;
        Bitmap bitmap = null;
        switch (requestCode){
            case REQUEST_SHARE:
                // Turning the drawing cache off and on again discards any earlier capture, so the
                // snapshot shows the card as it looks now.
                rl_share.setDrawingCacheEnabled(false);
                rl_share.setDrawingCacheEnabled(true);
                bitmap=rl_share.getDrawingCache();
                // If saving fails, path stays null and the upload is sent with a null file.
                path = BitmapUtils.saveBitmap(mContext, bitmap);
                if (path!=null){
                    file=new File(path);
                }
                bean = action.addShare("0",String.valueOf(sharePlatform),"3",file);
                break;
            case REQUEST_QRCODE:
                bean = action.getQrCode();
                break;
            case REQUEST_DEL_SHARE:
                bean = action.delShare(String.valueOf(shareId));
                break;
            case REQUEST_QRCODE_BACKGROUND:
                bean = action.getQrcodeBackGround();
                break;
        }
        return bean;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode){
            case REQUEST_SHARE:
                // On a valid response, the id is kept for rollback and the same cached bitmap is
                // shared with the returned text; otherwise the share window is closed.
                ShareResult shareResult = (ShareResult)result;
                if (ResultUtils.CheckResult(mContext,shareResult)){
                    shareId=shareResult.getResult().getId();
                    popShareWindow.setShareContent("我的名片",null,shareResult.getResult().getContent(),rl_share.getDrawingCache());
                    popShareWindow.share();
                }else {
                    popShareWindow.dismiss();
                }
                break;
            case REQUEST_QRCODE:
                BaseModel model = (BaseModel)result;
                if (ResultUtils.CheckResult(mContext,model)){
                    // The result carries the QR code image URL; placeholders cover loading, an
                    // empty URI and failure.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.mipmap.fail)
                            .showImageOnLoading(R.mipmap.loading)
                            .showImageOnFail(R.mipmap.fail)
                            .build();
                    ImageLoader.getInstance().displayImage(model.getResult().toString(),iv_qrcode,options);

                }
                break;
            case REQUEST_QRCODE_BACKGROUND:
                BaseModel bean = (BaseModel) result;
                if (ResultUtils.CheckResult(mContext, bean)) {
                    // Example: a result of "3" gives index 2 and qrcode_003; a value outside 1 to
                    // 4, or a failed result check, falls back to imgs[0].
                    int bg = Integer.parseInt(bean.getResult().toString())-1;
                    if (bg>=0&&bg<imgs.length) {
                        Glide.with(this).load(imgs[bg]).into(sdv_bg);
                    }else{
                        Glide.with(this).load(imgs[0]).into(sdv_bg);
                    }
                }else {
                    Glide.with(this).load(imgs[0]).into(sdv_bg);
                }
                break;
        }
        // Runs for every request code, which closes the loading dialog opened when a platform was
        // picked.
        DialogGenerate.hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the share SDK can complete flows it started
        // from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
