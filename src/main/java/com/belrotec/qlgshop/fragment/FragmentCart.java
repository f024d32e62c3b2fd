/*
 * Shows the current user's cart from the local greenDAO CartBean table, totals the checked rows
 * and sends checked in-stock items to order confirmation. Each resume fetches the address list
 * and, when the cart has rows, fresh product data that is written back to the table before
 * initData reloads the list. CartAdapter callbacks drive deletion, count changes and totals;
 * EventBus integer codes trigger reloads. Submission first checks stored user info and whether an
 * address exists.
 */
package com.belrotec.qlgshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivityOrderConfirm;
import com.belrotec.qlgshop.activity.ActvityCompleteInfo;
import com.belrotec.qlgshop.adapter.CartAdapter;
import com.belrotec.qlgshop.app.BaseFragment;
import com.belrotec.qlgshop.bean.AddressBean;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.SelectCartBean;
import com.belrotec.qlgshop.dao.CartBean;
import com.belrotec.qlgshop.dao.CartBeanDao;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.widget.RecycleViewDivider;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentCart extends BaseFragment implements View.OnClickListener, CartAdapter.OnCartItemListener {

    private Toolbar mToolBar;

    private TextView tvTitle;

    private Button btn_pay;
    private CheckBox cb_all;

    private RecyclerView rv_cart;

    private CartAdapter mCartAdapter;

    private TextView tv_total;

    private ActivityMainShop mActivity;
    private RelativeLayout rl_jiesuan;
    private HomeAction action;
    /**
     * Request codes for BaseFragment's request; doInBackground and onSuccess switch on them. They
     * are separate from the EventBus integer codes, although both use 100.
     */
    private final int REQUEST_ADDRESS = 100;
    private CartBeanDao cartBeanDao;
    private List<CartBean> mData = new ArrayList<>();
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Reused by every submit and reset before building, so earlier selections do not leak into the
     * next order.
     */
    private StringBuffer productId = new StringBuffer(), productCount = new StringBuffer();
    /**
     * Starts false and becomes true only after an address response with at least one entry; until
     * then submit routes to the info page.
     */
    private boolean isAddressExsit = false; // 收货地址是否存在
    private final int REQUEST_QUANTITY = 101;
    /**
     * Comma-joined product ids of the user's cart rows, rebuilt by initQuantity and read by
     * doInBackground.
     */
    private StringBuffer ids = new StringBuffer();

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    protected void initView(View rootView) {
        action = new HomeAction(mContext);
        // Registered here and unregistered in onDestroy, so the subscriber lives only between
        // those two calls.
        eventBus.register(this);
        cartBeanDao = DBManager.getInstance(mContext).getDaoSession().getCartBeanDao();
        // This fragment must be hosted by ActivityMainShop, or the cast throws.
        mActivity = (ActivityMainShop) getActivity();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mActivity.initToolBar(mToolBar);
        mToolBar.setBackgroundResource(R.color.body_red);
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        tvTitle.setText(R.string.shop_cart);
        tv_total = ((TextView) findViewById(R.id.tvTotal));
        cb_all = (CheckBox) findViewById(R.id.cbSelectAll);
        btn_pay = (Button) findViewById(R.id.btnSubmit);
        rl_jiesuan = (RelativeLayout) findViewById(R.id.rl_jiesuan);
        rv_cart = (RecyclerView) findViewById(R.id.rv_cart);
        rv_cart.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets mData, so each change to the list below is followed by a notify call.
        mCartAdapter = new CartAdapter(mContext, mData);
        rv_cart.setAdapter(mCartAdapter);
        rv_cart.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, 15, getResources().getColor(R.color.body_gray)));
        mCartAdapter.setOnItemClickListener(this);
        cb_all.setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        // Must run after cartBeanDao, the adapter and the views above exist, since initData uses
        // them all.
        initData();
        request(REQUEST_ADDRESS);
    }

    /**
     * Builds ids from the user's cart rows, e.g. product ids 3 and 7 give "3,7", and starts the
     * quantity request only when at least one row exists; an empty cart shows no loading dialog.
     */
    private void initQuantity() {
        List<CartBean> cartBeanList = cartBeanDao.queryBuilder().where(CartBeanDao.Properties.UserId.eq(ResultUtils.GetUserInfo(mContext).getId())).list();
        ids.setLength(0);
        for (CartBean bean : cartBeanList) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(bean.getProductId());
        }
        if (ids.length() > 0) {
            // The dialog opened here is closed in the REQUEST_QUANTITY branch of onSuccess.
            DialogGenerate.showLoading(mContext);
            request(REQUEST_QUANTITY);
        }
    }

    /**
     * Reloads the user's rows from the table, checks each row with nonzero stock and sums price
     * times count for those rows. Example: a row at 12.5 with count 2 plus a row at 3 with count 1
     * but zero stock give 25.0, with only the first row checked.
     */
    private void initData() {
        // Clears and notifies before reloading so the adapter does not keep positions into rows
        // about to be replaced.
        mData.clear();
        mCartAdapter.notifyDataSetChanged();
        List<CartBean> cartBeanList = cartBeanDao.queryBuilder().where(CartBeanDao.Properties.UserId.eq(ResultUtils.GetUserInfo(mContext).getId())).list();
        float total = 0;
        for (int i = 0; i < cartBeanList.size(); i++) {
            // Zero-stock rows stay in the list but are not checked here and add nothing to the
            // total.
            if (cartBeanList.get(i).getStock_quantity() != 0)
                cartBeanList.get(i).setChecked(true);
            mData.add(cartBeanList.get(i));
            if (cartBeanList.get(i).getStock_quantity() != 0) {
                float f = cartBeanList.get(i).getCount();
                total += (cartBeanList.get(i).getSell_price() * f);
            }
        }
        // The checkout bar is shown only when the cart has rows.
        if (mData.size() > 0)
            rl_jiesuan.setVisibility(View.VISIBLE);
        else
            rl_jiesuan.setVisibility(View.GONE);
        tv_total.setText(getString(R.string.order_total, total));
        mCartAdapter.notifyDataSetChanged();
        cb_all.setChecked(true);
    }


    /**
     * Code 100 reloads from the table, then posts 104 for other subscribers; other codes are
     * ignored. The 100 posted by onDelClick also reaches this method. ThreadMode.MAIN is needed
     * because initData touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer eventCode) {
        switch (eventCode) {
            case 100:
                initData();
                EventBus.getDefault().post(104);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Applies the select-all state to in-stock rows only and totals those now checked;
            // clearing select-all makes the total 0.
            case R.id.cbSelectAll:
                float cbToal = 0;
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).getStock_quantity() != 0) {
                        mData.get(i).setChecked(cb_all.isChecked());
                        if (mData.get(i).isChecked()) {
                            float f = mData.get(i).getCount();
                            cbToal += (mData.get(i).getSell_price() * f);
                        }
                    }
                }
                tv_total.setText(getString(R.string.order_total, cbToal));
                mCartAdapter.notifyItemRangeChanged(0, mData.size());
                break;
            case R.id.btnSubmit:
                // Both buffers are reset, then filled in the same order so the n-th id and n-th
                // count describe one row; e.g. two checked rows give productId "3,7" and
                // productCount "2,1".
                productCount.setLength(0);
                productId.setLength(0);
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).getStock_quantity() != 0 && mData.get(i).isChecked()) {
                        if (productId.length() > 0) {
                            productId.append(",");
                            productCount.append(",");
                        }
                        productId.append(mData.get(i).getProductId());
                        productCount.append(mData.get(i).getCount());
                    }
                }
                if (productId.length() == 0) {
                    NToast.shortToast(mContext, "请选择结算产品");
                } else {
                    // Checks run in order: card number, bank account and account name, then an
                    // existing address, then getAlipay_name; the first failure shows a toast and
                    // opens ActvityCompleteInfo instead of the order screen.
                    if (TextUtils.isEmpty(ResultUtils.GetUserInfo(mContext).getCard_no())
                            || TextUtils.isEmpty(ResultUtils.GetUserInfo(mContext).getBank_account())
                            || TextUtils.isEmpty(ResultUtils.GetUserInfo(mContext).getAccount_name())) {
                        NToast.shortToast(mContext, "请完善信息后重试");
                        startActivity(new Intent(mContext, ActvityCompleteInfo.class));
                    } else if (!isAddressExsit) {
                        NToast.shortToast(mContext, "请完善信息后重试");
                        startActivity(new Intent(mContext, ActvityCompleteInfo.class));
                    } else if (TextUtils.isEmpty(ResultUtils.GetUserInfo(mContext).getAlipay_name())) {
                        NToast.shortToast(mContext, "请完善信息后重试!");
                        startActivity(new Intent(mContext, ActvityCompleteInfo.class));
                    } else {
                        // ActivityOrderConfirm receives the two comma lists under the extras
                        // productId and productCount.
                        Intent intent = new Intent(mContext, ActivityOrderConfirm.class);
                        intent.putExtra("productId", productId.toString());
                        intent.putExtra("productCount", productCount.toString());
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick() {
        initTotal();
    }

    /**
     * First decides select-all: true only if every in-stock row is checked, false when no row has
     * stock; then sums price times count over checked rows.
     */
    private void initTotal() {
        boolean isCheced = false;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getStock_quantity() != 0) {
                if (!mData.get(i).isChecked()) {
                    isCheced = false;
                    break;
                } else {
                    isCheced = true;
                }
            }
        }
        cb_all.setChecked(isCheced);
        float total = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isChecked()) {
                float f = mData.get(i).getCount();
                total += (mData.get(i).getSell_price() * f);
            }
        }
        tv_total.setText(getString(R.string.order_total, total));
    }


    @Override
    public void onDelClick(int position) {
        // Positions past the end are ignored, so a stale click after the list shrank does nothing.
        if (position <= mData.size() - 1) {
            // Deleted from the table first, while the row object is still in mData to hand to the
            // DAO.
            cartBeanDao.delete(mData.get(position));
            mData.remove(position);
            mCartAdapter.notifyItemRemoved(position);
            initTotal();
            // Also triggers this fragment's own onEventMainThread, which reloads the list from the
            // table.
            EventBus.getDefault().post(100);
        }
    }

    @Override
    public void onCountChange(int position, int count) {
        mData.get(position).setCount(count);
        float total = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isChecked()) {
                float f = mData.get(i).getCount();
                total += (mData.get(i).getSell_price() * f);
            }
        }
        tv_total.setText(getString(R.string.order_total, total));
    }

    @Override
    public void onDestroy() {
        // Unregistering stops events from reaching a destroyed fragment whose views are gone.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        BaseModel model = null;
        switch (requestCode) {
            case REQUEST_ADDRESS:
                model = action.getAddressList();
                break;
            case REQUEST_QUANTITY:
                model = action.getProductQuantity(ids.toString());
                break;
        }
        return model;
    }

    @Override
    public void onResume() {
        super.onResume();
        request(REQUEST_ADDRESS);
        initQuantity();
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_ADDRESS:
                // An empty result list means no address; when CheckResult returns false,
                // isAddressExsit keeps its old value.
                AddressBean bean = (AddressBean) result;
                if (ResultUtils.CheckResult(mContext, bean)) {
                    if (bean.getResult().size() == 0) {
                        isAddressExsit = false;
                    } else {
                        isAddressExsit = true;
                    }
                }
                break;
            case REQUEST_QUANTITY:
                SelectCartBean model = (SelectCartBean) result;
                if (ResultUtils.CheckResult(mContext, model)) {
                    // Server rows are matched to local rows by product id; matched rows get fresh
                    // stock, image, title and prices, are unchecked and written back. Unmatched
                    // rows keep their stored values.
                    List<CartBean> cartBeanList = cartBeanDao.queryBuilder().where(CartBeanDao.Properties.UserId.eq(ResultUtils.GetUserInfo(mContext).getId())).list();
                    for (SelectCartBean.ResultBean resultBean : model.getResult()) {
                        for (CartBean bean1 : cartBeanList) {
                            if (bean1.getProductId() == resultBean.getId()) {
                                bean1.setStock_quantity(resultBean.getStock_quantity());
                                bean1.setImg_url(resultBean.getImg_url());
                                bean1.setTitle(resultBean.getTitle());
                                bean1.setSell_price(resultBean.getSell_price());
                                bean1.setMarket_price(resultBean.getMarket_price());
                                bean1.setChecked(false);
                                cartBeanDao.update(bean1);
                            }
                        }
                    }
                    // initData then reloads from the table, re-checking rows that have stock.
                    initData();
                }
                // Outside the CheckResult test so the dialog from initQuantity closes even when
                // the result fails the check.
                DialogGenerate.hideLoading();
                break;
        }
    }
}
