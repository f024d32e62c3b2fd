/*
 * Builds the profile tab: it shows the saved user's avatar and nickname, fetches a points value
 * and a support phone with service hours, and opens a different activity for each tapped row.
 * doInBackground and onSuccess both switch on the code given to request(), so REQUEST_POINT and
 * REQUEST_TEL pick which HomeAction call runs and which views get filled. EventBus registration in
 * initView is paired with unregistration in onDestroy. While registered, a user-info event redraws
 * the header, and an Integer event of 103 re-runs both requests.
 */
package com.belrotec.qlgshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityBrokerage;
import com.belrotec.qlgshop.activity.ActivityFavorite;
import com.belrotec.qlgshop.activity.ActivityJunior;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivityMingPian;
import com.belrotec.qlgshop.activity.ActivityOrderAll;
import com.belrotec.qlgshop.activity.ActivityPersonCenter;
import com.belrotec.qlgshop.activity.ActivitySetting;
import com.belrotec.qlgshop.activity.ActivityShare;
import com.belrotec.qlgshop.app.BaseFragment;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.PointBean;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentPerson extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    ActivityMainShop mActivity;
    Toolbar mToolBar;
    SimpleDraweeView sdvUserPhoto;
    private TextView tvNick,tv_yongjing,tv_kefu,tv_time;
    private final int REQUEST_POINT=100;
    private final int REQUEST_TEL=101;
    private HomeAction action;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_person, container, false);
    }

    @Override
    protected void initView(View rootView) {
        // Registered here and unregistered in onDestroy; an instance left registered would keep
        // receiving bus events after it is destroyed.
        EventBus.getDefault().register(this);
        action=new HomeAction(mContext);
        mActivity = (ActivityMainShop) getActivity();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mActivity.initToolBar(mToolBar);
        mToolBar.setBackgroundResource(R.color.body_red);
        sdvUserPhoto = (SimpleDraweeView) findViewById(R.id.sdvUserPhoto);
        sdvUserPhoto.setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.rl_qianbao).setOnClickListener(this);
        findViewById(R.id.rl_xiaji).setOnClickListener(this);
        findViewById(R.id.rl_all_order).setOnClickListener(this);
        findViewById(R.id.rl_favorite).setOnClickListener(this);
        findViewById(R.id.rl_mingpian).setOnClickListener(this);
        findViewById(R.id.rl_share).setOnClickListener(this);
        tvNick = (TextView) findViewById(R.id.tvNick);
        tv_yongjing = (TextView) findViewById(R.id.tv_yongjing);
        tv_kefu = (TextView) findViewById(R.id.tv_kefu);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Fills the header from locally stored user info before any network reply arrives.
        initUserInfo(ResultUtils.GetUserInfo(mContext));
        request(REQUEST_POINT);
        request(REQUEST_TEL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The points value is fetched again on every resume, so it is current each time the tab
        // comes back into view.
        request(REQUEST_POINT);
    }

    @Override
    public void onClick(View v) {

        // Each row id opens its own activity; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.rl_share:
                startActivity(new Intent(mContext, ActivityShare.class));
                break;
            case R.id.sdvUserPhoto:
                startActivity(new Intent(mContext, ActivityPersonCenter.class));
                break;
            case R.id.rl_all_order:
                startActivity(new Intent(mContext, ActivityOrderAll.class));
                break;
            case R.id.iv_setting:
                startActivity(new Intent(mContext, ActivitySetting.class));
                break;
            case R.id.rl_qianbao:
                startActivity(new Intent(mContext, ActivityBrokerage.class));
                break;
            case R.id.rl_xiaji:
                startActivity(new Intent(mContext, ActivityJunior.class));
                break;
            case R.id.rl_favorite:
                startActivity(new Intent(mContext, ActivityFavorite.class));
                break;
            case R.id.rl_mingpian:
                startActivity(new Intent(mContext, ActivityMingPian.class));
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RegisterBean.ResultBean userInfo) {
        initUserInfo(userInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer request) {
        // Only the value 103 triggers a reload; any other Integer posted on the bus is ignored
        // here.
        if(request==103){
            request(REQUEST_POINT);
            request(REQUEST_TEL);
        }
    }

    private void initUserInfo(RegisterBean.ResultBean userInfo) {
        // userInfo is dereferenced without a check, so callers must pass a non-null value.
        FrescoUtils.setImageNet(sdvUserPhoto, userInfo.getAvatar());
        tvNick.setText(userInfo.getNick_name());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {

        }
        // Returning false leaves the touch event unconsumed, so the view's normal handling
        // continues.
        return false;
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // Each known code maps to one HomeAction call; any other code falls back to the points
        // request.
        switch (requestCode){
            case REQUEST_POINT:
                return action.getPoint();
            case REQUEST_TEL:
                return action.getWebTel();
        }
        return action.getPoint();
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_POINT:
                // The cast relies on doInBackground having returned getPoint's result for this
                // code. The value is shown only if ResultUtils.CheckResult accepts the reply.
                PointBean pointBean=(PointBean) result;
                if(ResultUtils.CheckResult(mContext,pointBean)){
                    tv_yongjing.setText(String.valueOf(pointBean.getResult().getMypoint()));
                }
                break;
            case REQUEST_TEL:
                BaseModel bmTel=(BaseModel)result;
                if(ResultUtils.CheckResult(mContext,bmTel)){
                    // result is "phone|service hours"
                    String[] strings=bmTel.getResult().toString().split("\\|");
                    tv_kefu.setText(getString(R.string.person_kefu,strings[0]));
                    tv_time.setText(getString(R.string.person_fuwu,strings[1]));
                }
                break;
        }
    }
}
