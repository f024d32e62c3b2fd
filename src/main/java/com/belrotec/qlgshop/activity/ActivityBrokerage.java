/*
 * Shows the user's points wallet: the header and three balance fields start from the stored
 * profile, then a points request replaces them with the total, withdrawable and frozen figures.
 * Withdrawal opens a popup, checks the amount against the last fetched withdrawable balance, sends
 * a withdraw request, and on success fetches the balance again. Sharing captures the ll_share
 * layout as a bitmap, registers the share on the server for the chosen platform, then hands the
 * server's content and the bitmap to the share window; a later error or cancel deletes that share
 * record. Each network call is a request code that doInBackground runs and onSuccess interprets.
 */
package com.belrotec.qlgshop.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.PointBean;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.bean.ShareResult;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.BitmapUtils;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.widget.PopShareWindow;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

public class ActivityBrokerage extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to request(); doInBackground and onSuccess switch on these same values.
     */
    private final int REQUEST_POINT=100;
    private final int REQUEST_SHARE=101;
    private final int REQUEST_WITHDRAW=102;
    private final int REQUEST_DEL_SHARE=103;
    private HomeAction action;
    private TextView tv_yongjin_total;
    private TextView tv_tixian_yongjing;
    private TextView tv_dongjie_yongjing;
    private TextView tv_nick;
    /**
     * Platform picked in the share window, read by doInBackground when the share is registered; -1
     * until a platform is chosen.
     */
    private int sharePlatform=-1;
    /**
     * Amount of points to withdraw, set from the popup input just before REQUEST_WITHDRAW and read
     * by doInBackground.
     */
    private int point = 0;
    /**
     * Id of the share record returned by REQUEST_SHARE; the share listener deletes that record on
     * error or cancel only when the id is above 0.
     */
    private int shareId = -1;
    private SimpleDraweeView sdvUserPhoto;
    private LinearLayout ll_share;
    private PopShareWindow popShareWindow;
    private PopupWindow popupWindow;
    /**
     * Last REQUEST_POINT response, kept so the withdraw button can check the withdrawable balance;
     * null until the first reply arrives.
     */
    private PointBean pointBean;
    @Override
    protected int getContentLayout() {
        return R.layout.activity_wallte;
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        String[] mPermissionList = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS
        };

        // Asks for the listed permissions on every start, using request code 100.
        ActivityCompat.requestPermissions(this,mPermissionList,100);
    }

    @Override
    protected void initView() {
        action = new HomeAction(mContext);
        findViewById(R.id.btn_tixian).setOnClickListener(this);
        findViewById(R.id.tv_yongjing_order).setOnClickListener(this);
        sdvUserPhoto=(SimpleDraweeView)findViewById(R.id.sdvUserPhoto);
        ll_share=(LinearLayout) findViewById(R.id.ll_share);
        tv_nick=(TextView)findViewById(R.id.tvNick);
        tv_yongjin_total=(TextView)findViewById(R.id.tv_yongjing_total);
        tv_tixian_yongjing=(TextView)findViewById(R.id.tv_tixian_yongjing);
        tv_dongjie_yongjing=(TextView)findViewById(R.id.tv_dongjie_yongjing);
        // The stored profile has a single point value, so all three balance fields show it until
        // the REQUEST_POINT reply overwrites them with separate figures.
        RegisterBean.ResultBean bean=ResultUtils.GetUserInfo(mContext);
        FrescoUtils.setImageNet(sdvUserPhoto,bean.getAvatar());
        tv_yongjin_total.setText(getString(R.string.brokage_point,bean.getPoint()));
        tv_tixian_yongjing.setText(getString(R.string.brokage_point,bean.getPoint()));
        tv_dongjie_yongjing.setText(getString(R.string.brokage_point,bean.getPoint()));
        tv_nick.setText(bean.getNick_name());
        DialogGenerate.showLoading(mContext);
        request(REQUEST_POINT);
    }

    @Override
    protected void onInitStatusBar() {
        ImageView iv=(ImageView)findViewById(R.id.iv_fenxiang);
        iv.setImageResource(R.mipmap.fenxiang_white);
        iv.setOnClickListener(this);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.person_wallte);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yongjing_order: {
                startActivity(new Intent(mContext, ActivityBrokerageOrder.class));
            }
            break;
            case R.id.btn_tixian: {
                // Uses the balance from the last REQUEST_POINT result; a withdrawable value of 0,
                // or no balance (not yet answered, failed or rejected), means there is nothing to
                // withdraw, so no popup opens.
                if(pointBean==null||pointBean.getResult()==null||pointBean.getResult().getConvertible()==0){
                    NToast.shortToast(mContext,"没有可提现积分");
                    return;
                }
                // Cleared so that a value from an earlier popup cannot reach a new withdraw
                // request.
                point = 0;
                View view = LayoutInflater.from(mContext).inflate(R.layout.pop_withdraw, null, false);
                popupWindow = DialogGenerate.generatePopWindow(mContext, view, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                EditText et = (EditText) view.findViewById(R.id.et_point);
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Strips leading zeros once the input has two or more characters: "007"
                        // becomes "7", while a lone "0" is left. Setting the text fires this
                        // watcher again, but then text and stripped match, so it stops.
                        if (!TextUtils.isEmpty(et.getText()) && et.getText().length() != 1) {
                            try {
                                String text = et.getText().toString();
                                String stripped = et.getText().toString().replaceAll("^[0]*", "");
                                if (!text.equals(stripped))
                                    et.setText(stripped);
                            } catch (NumberFormatException e) {
                                NLog.e(tag, e);
                            }
                        }
                    }
                });
                view.findViewById(R.id.iv_close).setOnClickListener(closeView -> popupWindow.dismiss());
                view.findViewById(R.id.btn_withdraw).setOnClickListener(withdrawView -> {
                    String s = et.getText().toString();
                    if (TextUtils.isEmpty(s.trim())) {
                        NToast.shortToast(mContext, "请输入要提现的积分");
                    } else {
                        // The amount must be above 0 and no more than the withdrawable balance:
                        // with 50 withdrawable, 80 is rejected and 30 sends REQUEST_WITHDRAW with
                        // point 30.
                        point = Integer.valueOf(s);
                        if(point==0){
                            NToast.shortToast(mContext, "提现积分必须大于0");
                        }else if(point>pointBean.getResult().getConvertible()){
                            NToast.shortToast(mContext, "提现积分超限");
                        }else {
                            request(REQUEST_WITHDRAW);
                        }
                    }
                });
                // The background is dimmed to half while the popup is open and is restored to full
                // whenever the popup is dismissed.
                popupWindow.setOnDismissListener(() -> DialogGenerate.backgroundAlpha(ActivityBrokerage.this, 1f));
                DialogGenerate.backgroundAlpha(ActivityBrokerage.this, 0.5f);
                popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
                break;
            }
            case R.id.iv_fenxiang:
                // The share window is built once and then reused; picking a platform records it
                // and starts REQUEST_SHARE.
                if (popShareWindow == null) {
                    popShareWindow = new PopShareWindow(mContext);
                    popShareWindow.setActivity(ActivityBrokerage.this);
                    popShareWindow.setListener(listener);
                    popShareWindow.setOnShareClickListener((platform)->{
                        sharePlatform=platform;
                        request(REQUEST_SHARE);
                        DialogGenerate.showLoading(mContext);
                    });
                }
                DialogGenerate.backgroundAlpha(ActivityBrokerage.this, 0.5f);
                popShareWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Turning the cache off releases the bitmap captured for sharing.
        ll_share.setDrawingCacheEnabled(false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so it can finish shares that went through
        // another app's activity.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        switch (requestCode){
            case REQUEST_POINT:
                return action.getPoint();

            case REQUEST_SHARE:
                // Disabling and then enabling the cache discards any earlier capture, so
                // getDrawingCache draws the layout as it is now.
                ll_share.setDrawingCacheEnabled(false);
                ll_share.setDrawingCacheEnabled(true);
                Bitmap bitmap = ll_share.getDrawingCache();
                String filePath = BitmapUtils.saveBitmap(mContext, bitmap);
                File file=null;
                // If the bitmap could not be saved, the share is still registered, with a null
                // file.
                if(filePath!=null)
                    file = new File(filePath);
                return action.addShare("0",String.valueOf(sharePlatform),"2",file);

            case REQUEST_WITHDRAW:
                return action.getWithDraw(point);
            case REQUEST_DEL_SHARE:
                return action.delShare(String.valueOf(shareId));
        }
        // Unknown codes fall back to a points request.
        return action.getPoint();
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode){
            case REQUEST_POINT:
                pointBean=(PointBean)result;
                if(ResultUtils.CheckResult(mContext,pointBean)){
                    tv_yongjin_total.setText(getString(R.string.brokage_point,pointBean.getResult().getMypoint()));
                    tv_tixian_yongjing.setText(getString(R.string.brokage_point,pointBean.getResult().getConvertible()));
                    tv_dongjie_yongjing.setText(getString(R.string.brokage_point,pointBean.getResult().getFreeze()));
                }
                break;

            case REQUEST_SHARE:
                ShareResult shareResult=(ShareResult)result;
                if(ResultUtils.CheckResult(mContext,shareResult)) {
                    // The bitmap passed on is the same drawing cache captured in doInBackground.
                    shareId = shareResult.getResult().getId();
                    popShareWindow.setShareContent("我的积分",null,shareResult.getResult().getContent(),ll_share.getDrawingCache());
                    popShareWindow.share();
                }else{
                    // If the server rejects the share, the share window closes without sharing.
                    popShareWindow.dismiss();
                }
                break;

            case REQUEST_WITHDRAW:
                BaseModel bean=(BaseModel)result;
                if(ResultUtils.CheckResult(mContext,bean)){
                    NToast.shortToast(mContext,"提现成功，3个工作日后到账");
                    // After a successful withdrawal the popup closes and the balance is fetched
                    // again to refresh the three figures.
                    popupWindow.dismiss();
                    //重新获取积分信息
                    request(REQUEST_POINT);
                }
                break;
        }
        // The loading dialog is hidden after every reply, including REQUEST_DEL_SHARE, which has
        // no case of its own.
        DialogGenerate.hideLoading();
    }

    /**
     * Only error and cancel act here: each deletes the share record registered by REQUEST_SHARE,
     * so a share that never went out is not left on the server.
     */
    UMShareListener listener =new UMShareListener() {
        /**
         * 分享结果的回调
         * @param share_media 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        /**
         * 分享错误的回调
         * @param share_media 平台类型
         * @param throwable 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if(shareId>0){
                request(REQUEST_DEL_SHARE);
            }
        }

        /**
         * 分享取消的回调
         * @param share_media 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if(shareId>0){
                request(REQUEST_DEL_SHARE);
            }
        }
    };
}
