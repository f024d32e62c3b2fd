/*
 * Shows one order, loaded by the id passed in the intent, and lets the user confirm that it was
 * received. initView wires the product list, the voucher grid and the text views, then asks for
 * the order. Each request code picks a HomeAction call in doInBackground, and the matching case in
 * onSuccess handles its result. A loaded order fills the screen through initViewData. A successful
 * confirmation posts 102 on EventBus and loads the order again. mData and mVouchers are shared
 * with their adapters and refilled in place. Tapping a voucher thumbnail opens a popup pager over
 * imageViews, and long-pressing several text fields copies their text.
 */
package com.belrotec.qlgshop.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.OnItemClickListener;
import com.belrotec.qlgshop.adapter.OrderProductAdapter;
import com.belrotec.qlgshop.adapter.PzAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.bean.OrderProductBean;
import com.belrotec.qlgshop.bean.OrderSingleBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.CommonUtils;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityOrderDetail extends BaseActivity implements View.OnClickListener, OnItemClickListener, View.OnLongClickListener {
    private RecyclerView rv, rv_img;
    private String orderId;
    /**
     * These two codes are the only ones doInBackground and onSuccess handle themselves: 100 loads
     * the order, and 101 confirms receipt.
     */
    private final int REQUEST_ORDER = 100, REQUEST_COMFIRM = 101;
    private HomeAction action;
    private OrderProductAdapter adapter;
    private TextView tv_order_num, tv_order_date, tv_shouhuo_address, tv_shouhuo_name, tv_shouhuo_phone, tv_alipay, tv_total_money, tv_youfei,
            tv_order_money, tv_bank, tv_kuaidi_name, tv_yundan, tv_order_stauts, tv_commit, tv_comment;
    private List<OrderProductBean> mData = new ArrayList<>();
    private List<OrderBean.ResultBean.VoucherlistBean> mVouchers = new ArrayList<>();
    private PzAdapter pzAdapter;



    @Override
    protected int getContentLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView() {
        // ActivityPayComplete fills this extra with the order id converted to a string. If the
        // extra is absent, null reaches both HomeAction calls.
        orderId = getIntent().getStringExtra("orderId");
        action = new HomeAction(mContext);
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new OrderProductAdapter(mData);
        adapter.setItemClick(true);
        rv.setAdapter(adapter);
        // Puts a white divider of size 15 between product rows.
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).colorResId(R.color.white).size(15).build());

        rv_img = (RecyclerView) findViewById(R.id.rv_img);
        // Voucher thumbnails are shown three per row. This activity is the grid's click listener,
        // so a tap goes to onItemClick.
        rv_img.setLayoutManager(new GridLayoutManager(mContext, 3));
        pzAdapter = new PzAdapter(mVouchers);
        rv_img.setAdapter(pzAdapter);
        pzAdapter.setOnItemClickListener(this);

        findViewById(R.id.btn_comfirm).setOnClickListener(this);
        tv_order_stauts = (TextView) findViewById(R.id.tv_order_stauts);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_order_date = (TextView) findViewById(R.id.tv_order_date);
        tv_shouhuo_name = (TextView) findViewById(R.id.tv_shouhuo_name);
        tv_shouhuo_phone = (TextView) findViewById(R.id.tv_shouhuo_phone);
        tv_shouhuo_address = (TextView) findViewById(R.id.tv_shouhuo_address);
        tv_alipay = (TextView) findViewById(R.id.tv_alipay);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_youfei = (TextView) findViewById(R.id.tv_youfei);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_kuaidi_name = (TextView) findViewById(R.id.tv_kuaidi_name);
        tv_yundan = (TextView) findViewById(R.id.tv_yundan);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        // The bank card comes from the stored user info, not from the order, so it is set before
        // the order arrives.
        tv_bank.setText(ResultUtils.GetUserInfo(mContext).getCard_no());
        // The dialog shown here is hidden either in initViewData or at the end of onSuccess.
        DialogGenerate.showLoading(mContext);
        request(REQUEST_ORDER);
        // Each of these fields hands long presses to onLongClick, which copies the field's text.
        tv_order_num.setOnLongClickListener(this);
        tv_shouhuo_name.setOnLongClickListener(this);
        tv_shouhuo_address.setOnLongClickListener(this);
        tv_alipay.setOnLongClickListener(this);
        tv_bank.setOnLongClickListener(this);
        tv_yundan.setOnLongClickListener(this);
        tv_kuaidi_name.setOnLongClickListener(this);
        tv_shouhuo_phone.setOnLongClickListener(this);
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("订单详情");
        // initViewData hides this view or changes its text, so it must be found before an order is
        // shown.
        tv_commit = (TextView) findViewById(R.id.tvCommit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comfirm:
                // Sends finishOrder for the same orderId. The result comes back under
                // REQUEST_COMFIRM.
                request(REQUEST_COMFIRM);
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        switch (requestCode) {
            case REQUEST_ORDER:
                return action.getOrderDetails(orderId);
            case REQUEST_COMFIRM:
                return action.finishOrder(orderId);
        }
        // Any other code is left to the base class.
        return super.doInBackground(requestCode);
    }

    /**
     * Picks the status text and controls first. Status 3 hides both confirm controls. Otherwise,
     * express_status 1 hides the shipping block, and any other value shows btn_comfirm. For
     * example, status 2 with express_status 2 shows "已发货" and the confirm button.
     */
    private void initViewData(OrderBean.ResultBean bean) {
        DialogGenerate.hideLoading();
        if (bean.getStatus() == 3) {//完成
            tv_order_stauts.setText(getString(R.string.order_success));
            findViewById(R.id.btn_comfirm).setVisibility(View.GONE);
            tv_commit.setVisibility(View.GONE);
        }else{
            if (bean.getExpress_status() == 1) {//未发货
                tv_order_stauts.setText("未发货");
                findViewById(R.id.ll_express).setVisibility(View.GONE);
            } else {
                tv_order_stauts.setText("已发货");
                tv_commit.setText("确认收货");
                tv_commit.setVisibility(View.GONE);
                findViewById(R.id.btn_comfirm).setVisibility(View.VISIBLE);
                tv_commit.setOnClickListener(this);
            }
        }
        tv_order_num.setText(getString(R.string.order_num, bean.getOrder_no()));
        tv_order_date.setText(getString(R.string.order_date, bean.getAdd_time()));
        tv_shouhuo_name.setText(getString(R.string.address_name, bean.getAccept_name()));

        tv_shouhuo_phone.setText(bean.getMobile());
        // Area and address are joined with one space before formatting.
        tv_shouhuo_address.setText(getString(R.string.address, (bean.getArea() + " " + bean.getAddress())));

        tv_alipay.setText(bean.getAlipay_name());
        tv_total_money.setText(getString(R.string.product_price, bean.getReal_amount()));
        tv_youfei.setText(getString(R.string.product_price, bean.getExpress_fee()));
        tv_order_money.setText(getString(R.string.product_price, bean.getOrder_amount()));
        tv_kuaidi_name.setText(bean.getExpress_name());
        tv_yundan.setText(bean.getExpress_no());
        // TextUtils.isEmpty is true for null or "", and either one shows "无".
        tv_comment.setText(getString(R.string.comment, TextUtils.isEmpty(bean.getMessage()) ? "无" : bean.getMessage()));

        // The adapters were built on mData and mVouchers themselves. Refill the lists in place rather
        // than assigning new lists, or the adapters keep showing the old ones. getProductlist()
        // must not be null, since addAll throws on null.
        mData.clear();
        mData.addAll(bean.getProductlist());
        // mVouchers is cleared only when the new voucher list is non-empty. An empty or null list
        // just hides the voucher section.
        if (bean.getVoucherlist() != null && bean.getVoucherlist().size() > 0) {
            mVouchers.clear();
            mVouchers.addAll(bean.getVoucherlist());
            pzAdapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.ll_pz).setVisibility(View.GONE);
        }
        // The product list is refreshed after the voucher branch, whichever way that branch went.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_ORDER:
                OrderSingleBean bean = (OrderSingleBean) result;
                // When CheckResult rejects the order response, the screen is closed instead of
                // showing partial data.
                if (ResultUtils.CheckResult(mContext, bean))
                    initViewData(bean.getResult());
                else finish();
                break;
            case REQUEST_COMFIRM:
                BaseModel baseModel = (BaseModel) result;
                if (ResultUtils.CheckResult(mContext, baseModel)) {
                    DialogGenerate.showLoading(mContext);
                    // Posts the Integer 102 on the default EventBus before the order is reloaded
                    // to pick up its new status.
                    EventBus.getDefault().post(102);
                    request(REQUEST_ORDER);
                    // The reload hides the dialog when it ends.
                    return;
                }
                break;
        }
        // Reached after a loaded order, a rejected order response or a rejected confirmation, so
        // the dialog shown before the request is closed.
        DialogGenerate.hideLoading();
    }

    /**
     * Pages are the shared imageViews themselves, so the page count follows that list's size.
     */
    private class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView objects are reused by every popup, so a view still attached to an
            // earlier popup's pager is taken off it first.
            if (imageViews.get(position).getParent() != null) {
                ((ViewGroup) imageViews.get(position).getParent()).removeView(imageViews.get(position));
            }
            // An exception from addView is swallowed, and the view is still returned as the page
            // key.
            try {
                ((ViewPager) container).addView(imageViews.get(position));
            } catch (Exception e) {
            }
            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }

    /**
     * This list is filled on the first image click and reused by later popups. Its order matches
     * mVouchers.
     */
    List<ImageView> imageViews = new ArrayList<>();

    @Override
    public void onItemClick(Object object, int position) {
        // Each tap builds a new popup and pager, but the ImageViews behind the pages are created
        // only once.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_img, null, false);
        final PopupWindow popupWindow = DialogGenerate.generatePopWindow(mContext, view);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp);
        MyPageAdapter myPageAdapter = new MyPageAdapter();
        viewPager.setAdapter(myPageAdapter);
        if (imageViews.size() == 0) {
            for (int i = 0; i < mVouchers.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                imageViews.add(imageView);
                // Each image shows the loading placeholder while its voucher URL loads and the
                // fail image if loading fails.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.fail)
                        .showImageOnLoading(R.mipmap.loading).build();
                ImageLoader.getInstance().displayImage(mVouchers.get(i).getVoucherimg(), imageView, options);
            }
        }
        // A tap anywhere on the popup's root view dismisses it.
        view.setOnClickListener(v -> popupWindow.dismiss());
        // Notifying after filling imageViews lets the pager see the full count before the current
        // item is set.
        myPageAdapter.notifyDataSetChanged();
        // The grid position lines up with the pager index because both follow mVouchers' order. For
        // example, tapping the third thumbnail opens page 2.
        viewPager.setCurrentItem(position);
        // The popup is centered over the view with id main.
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof TextView) {
            CommonUtils.copy(((TextView) v).getText().toString(), mContext);
        }
        // Returning false means the long press is not reported as consumed, even after the text is
        // copied.
        return false;
    }
}
