/*
 * Hosts the shop's main screen: a FragmentTabHost with five tabs built from three parallel arrays
 * (fragment classes, icons, label strings), where index i in each array describes the same tab.
 * initView sets things up in order: a connectivity receiver and the EventBus registration, the
 * cart DAO, the tabs, and then a post of event 104 that fills in the cart badge. When the activity
 * is launched with the autoLogin extra, it runs a version check through the base class's request,
 * doInBackground and onSuccess cycle and may offer an update. onDestroy releases the receiver and
 * the EventBus subscription.
 */
package com.belrotec.qlgshop.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.VersionBean;
import com.belrotec.qlgshop.dao.CartBeanDao;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.fragment.FragmentCart;
import com.belrotec.qlgshop.fragment.FragmentHome;
import com.belrotec.qlgshop.fragment.FragmentOrder;
import com.belrotec.qlgshop.fragment.FragmentPerson;
import com.belrotec.qlgshop.fragment.FragmentType;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.CommonUtils;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.common.ActivityPageManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMainShop extends BaseActivity implements TabHost.OnTabChangeListener {

    private FragmentTabHost mTabHost;
    /**
     * Request code passed to request() for the version check; onSuccess reacts only to this code.
     */
    private final int CHECK_VERSION=100;
    /**
     * Tab order comes from this array; index 3 must stay the cart tab because the badge handler
     * looks up the indicator at position 3.
     */
    private Class mFragmentArray[] = {
            FragmentHome.class, FragmentType.class, FragmentOrder.class, FragmentCart.class, FragmentPerson.class
    };

    /**
     * Icons for the selected tab, in the same order as mFragmentArray.
     */
    private int[] mImageArrayFouesd = {
            R.mipmap.shouye_02, R.mipmap.fenlei_02, R.mipmap.wodedingdan_02,R.mipmap.gouwuche_02,R.mipmap.gerenzhongxin_02
    };
    /**
     * Icons for unselected tabs, in the same order.
     */
    private int[] mImageArrayUnFouesd = {
            R.mipmap.shouye, R.mipmap.fenlei, R.mipmap.wodedingdan,R.mipmap.gouwuche,R.mipmap.gerenzhongxin
    };
    /**
     * Label resources; each resolved label also serves as the tab id that onTabChanged matches
     * against.
     */
    private int[] mTextArrays = {
            R.string.shop_home, R.string.shop_type, R.string.shop_order, R.string.shop_cart, R.string.shop_person
    };
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true exits
     * the app.
     */
    private boolean isExit = false;
    /**
     * Badge view on the cart tab, looked up again each time event 104 arrives.
     */
    private TextView dot;
    private CartBeanDao cartBeanDao;

    @Override
    protected boolean isBack() {
        return false;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_main_shop;
    }

    @Override
    protected void initView() {
        // The receiver is kept in a field so onDestroy can tell whether one is still registered.
        registerReceiver(myReceiver = new MyReceiver(),new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registration has to come before the post of 104 below, or this activity would miss its
        // own badge refresh.
        EventBus.getDefault().register(this);
        // DAO that the badge handler uses to count cart rows for the current user.
        cartBeanDao = DBManager.getInstance(mContext).getDaoSession().getCartBeanDao();
        String mPermissionList[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.SET_DEBUG_APP,Manifest.permission.SYSTEM_ALERT_WINDOW,Manifest.permission.GET_ACCOUNTS};
        ActivityCompat.requestPermissions(this,mPermissionList,100);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        if(tvTitle!=null){
            tvTitle.setText(R.string.reg_title);
        }
        // Tabs must exist before event 104 is posted: a MAIN-mode subscriber posted to from the
        // main thread runs at once and reads the view of tab 3.
        initTabMenu();
        EventBus.getDefault().post(104);
        String[] alertPermission = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};
        if (getIntent() != null) {
            // The version check runs only when the launching intent sets autoLogin to true; a
            // missing extra defaults to false.
            boolean auto = getIntent().getBooleanExtra("autoLogin", false);
            if (auto) {
                request(CHECK_VERSION);
            }
        }
        Log.e(tag, "dpi:" + CommonUtils.getDisplayMetrics(mContext).densityDpi);
    }

    @Override
    protected void onInitStatusBar() {
        if (mToolbar != null) {
        }
    }

    /**
     * Binds the tab host to the fragment container, then adds one tab per fragment class, using
     * the label string as the tab id and a custom indicator view.
     */
    private void initTabMenu() {

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        // setup has to precede addTab, since the added tabs swap fragments through this fragment
        // manager and container id.
        mTabHost.setup(mContext, getSupportFragmentManager(), R.id.realtabcontent);

        int count = mFragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTextArrays[i])).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);

        // From here on, onTabChanged recolors the indicators whenever the user picks a tab.
        mTabHost.setOnTabChangedListener(this);
    }


    /**
     * Inflates one indicator with its label and unselected icon; tab 0 starts in red with its
     * selected icon, matching the tab host's initial tab.
     */
    private View getTabItemView(int index) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageArrayUnFouesd[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextArrays[index]);
        if (index == 0) {
            textView.setTextColor(getResources().getColor(R.color.body_red));
            imageView.setImageResource(mImageArrayFouesd[index]);
        }
        return view;
    }

    /**
     * Walks every indicator, giving the chosen index the red label and selected icon and every
     * other tab the gray label and unselected icon. Example: switchTab(2) turns the third tab red
     * and resets tabs 0, 1, 3 and 4.
     */
    private void switchTab(int index) {
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            TextView textView = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textview);
            ImageView imageView = (ImageView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.imageview);
            if (i == index) {
                textView.setTextColor(getResources().getColor(R.color.body_red));
                imageView.setImageResource(mImageArrayFouesd[index]);
            } else {
                textView.setTextColor(getResources().getColor(R.color.listitem_gray));
                imageView.setImageResource(mImageArrayUnFouesd[i]);
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // The literal cases must equal the resolved label strings used as tab ids in initTabMenu;
        // an id that matches none of them leaves the indicators unchanged.
        switch (tabId) {
            case "首页":
                switchTab(0);
                break;
            case "分类":
                switchTab(1);
                break;
            case "我的订单":
                switchTab(2);
                break;
            case "我的购物车":
                switchTab(3);
                break;
            case "我的":
                switchTab(4);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Double-press exit: the first press shows a toast and sets isExit, and a runnable on the
        // main looper clears it after 2000 ms. Only a press inside that window reports the kill to
        // analytics and closes all activities through ActivityPageManager.
        if (isExit) {
            MobclickAgent.onKillProcess(mContext);
            ActivityPageManager.getInstance().exit(mContext);
        } else {
            NToast.shortToast(mContext, "再按一次退出");
            isExit = true;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            };
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from initView; setting myReceiver to null keeps a repeated
        // call from unregistering twice.
        EventBus.getDefault().unregister(this);
        if (myReceiver!=null){
            unregisterReceiver(myReceiver);
            myReceiver=null;
        }
        super.onDestroy();

    }

    // Event 104 refreshes the cart badge on the cart tab
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer event) {
        // Counts cart rows whose UserId equals the logged-in user's id and shows that number on
        // the cart tab badge; a count of 0 hides the badge. Example: 3 rows for the user give a
        // visible badge reading 3.
        if (event.intValue()==104){
            dot =(TextView) mTabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tv_dot);
            long count = cartBeanDao.queryBuilder().where(CartBeanDao.Properties.UserId.eq(ResultUtils.GetUserInfo(mContext).getId())).count();
            if (count>0){
                dot.setVisibility(View.VISIBLE);
                dot.setText(String.valueOf(count));
            }else {
                dot.setVisibility(View.GONE);
                dot.setText("0");
            }
        }
    }
    /**
     * Posts integer event 103 on each connectivity change that leaves an active network; when
     * there is none, it only logs.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = conn.getActiveNetworkInfo();
            if (active!=null){
                EventBus.getDefault().post(103);
            }
            NLog.e(tag,"active:"+active);
        }
    }
    private MyReceiver myReceiver;
    /**
     * Fetches version info whatever the request code, since CHECK_VERSION is the only request this
     * activity issues.
     */
    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        return new HomeAction(mContext).getVersion();
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode){
            case CHECK_VERSION:
                final VersionBean versionBean =(VersionBean) result;
                if (ResultUtils.CheckResult(null,versionBean)){
                    // An update is offered only when the server's version code is strictly greater
                    // than the installed one; equal codes show nothing. The dialog cannot be
                    // cancelled from outside, and choosing the update button starts UpdataService
                    // with the download path as the url extra.
                    if (versionBean.getResult().getVersioncode()>CommonUtils.getVersionCode(mContext)){
                        AlertView alertView = new AlertView("版本更新",versionBean.getResult().getContent(),"取消",new String[]{"更新"},null,ActivityMainShop.this, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o,int position) {
                                if (position!=AlertView.CANCELPOSITION){
                                    Intent intent = new Intent(mContext,UpdataService.class);
                                    intent.putExtra("url",versionBean.getResult().getPath());
                                    startService(intent);
                                }
                            }
                        });
                        alertView.setCancelable(false);
                        alertView.show();
                    }
                }
                break;
        }

    }
}
