/*
 * Confirms a purchase of cart items and places the order. initView reads comma-separated product
 * ids and counts from the intent, loads the matching cart rows of the logged-in user from the
 * local database, and works out the item count and goods total locally. It then requests the
 * address list; onSuccess picks an address and requests the shipping fee, which is shown and added
 * to the displayed total. An address arriving as an event repeats that step. The submit button
 * places the order with the chosen address, ids, counts and message; on success the cart rows are
 * deleted, events 100 and 102 are posted and the unpaid-order detail opens.
 */
package com.belrotec.qlgshop.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.OrderConfirmAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.AddressBean;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.dao.CartBean;
import com.belrotec.qlgshop.dao.CartBeanDao;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityOrderConfirm extends BaseActivity implements View.OnClickListener {

    /**
     * 安全支付服务Android SDK集成指导，接口参数说明
     */
    public static final int PLUGIN_NEED_UPGRADE = 2;
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_VALID = 0;

    private RecyclerView rv_product;
    private OrderConfirmAdapter adapter;
    private TextView tv_shouhuo_name;
    private TextView tv_shouhuo_phone;
    private TextView tv_shouhuo_address;
    private TextView tv_alipay;
    private TextView tv_youfei;
    private TextView tv_count;
    private TextView tv_money;
    private TextView tv_bank;
    private HomeAction action;

    /**
     * Request codes routed through doInBackground and onSuccess; REQUEST_ADD_ORDER's value 102 is
     * also posted on the event bus after an order is placed.
     */
    private final int REQUEST_ADDRESS = 111;
    private final int REQUEST_EXPRESS = 101;
    private final int REQUEST_ADD_ORDER = 102;
    private final int REQUEST_UPLOAD_PZ = 104;
    private AddressBean.ResultBean currentAddress;
    /**
     * True while a place-order request is in flight; onSuccess and onFailure clear it so a later
     * tap can submit again.
     */
    private boolean isCommit = false;
    /**
     * Holds the goods total only; the shipping fee is added just for display, so fetching a new
     * fee never adds to it twice.
     */
    private float totalMoney = 0.00f;
    /**
     * Product ids used for the database IN filter.
     */
    private Collection<String> strs = new ArrayList<>();
    private int totalCount = 0;
    /**
     * productIds and productCount are parallel comma-separated lists sent to the server unchanged,
     * for example "3,5" with "2,1".
     */
    private String productIds;
    private String productCount;
    private PopupWindow popupWindow;
    private CartBeanDao cartBeanDao;
    /**
     * Cart rows for this order; they fill the product list, give the goods total and are deleted
     * after a successful order.
     */
    private List<CartBean> mData;
    private ScrollView sl;
    private EditText et_liuyan;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_order_confirm;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        action = new HomeAction(mContext);
        cartBeanDao = DBManager.getInstance(mContext).getDaoSession().getCartBeanDao();
        productIds = getIntent().getStringExtra("productId");
        productCount = getIntent().getStringExtra("productCount");
        // With "3,5" the filter set holds "3" and "5".
        String[] splitId = productIds.split(",");
        for (int i = 0; i < splitId.length; i++) {
            strs.add(splitId[i]);
        }
        // Loads only rows of the current user whose product id is in the set; the money total
        // later uses each row's stored count, not productCount.
        mData = cartBeanDao.queryBuilder().where(CartBeanDao.Properties.ProductId.in(strs), CartBeanDao.Properties.UserId.eq(ResultUtils.GetUserInfo(mContext).getId())).list();

        findViewById(R.id.tv_commit).setOnClickListener(this);
        tv_shouhuo_name = (TextView) findViewById(R.id.tv_shouhuo_name);
        tv_shouhuo_phone = (TextView) findViewById(R.id.tv_shouhuo_phone);
        tv_shouhuo_address = (TextView) findViewById(R.id.tv_shouhuo_address);
        tv_shouhuo_address.setOnClickListener(this);

        tv_alipay = (TextView) findViewById(R.id.tv_alipay);
        tv_youfei = (TextView) findViewById(R.id.tv_youfei);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_count = (TextView) findViewById(R.id.tv_count);
        // Sums the counts, so "2,1" gives 3; a non-numeric entry makes Integer.valueOf throw
        // NumberFormatException.
        String[] split = productCount.split(",");
        for (String count : split) {
            totalCount += Integer.valueOf(count);
        }
        tv_count.setText(getString(R.string.count,totalCount));
        tv_money = (TextView) findViewById(R.id.tv_money);


        adapter = new OrderConfirmAdapter(mData);
        rv_product = (RecyclerView) findViewById(R.id.rv_product);
        rv_product.setLayoutManager(new LinearLayoutManager(mContext));
        rv_product.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .colorResId(R.color.white)
                .size(15)
                .build());
        rv_product.setAdapter(adapter);

        et_liuyan = (EditText) findViewById(R.id.et_liuyan);
        sl = (ScrollView) findViewById(R.id.sl);
        // Tapping the message field scrolls the page toward its bottom so the field stays in view.
        et_liuyan.setOnClickListener(v -> {
            sl.scrollTo(0 , sl.getHeight());
        });
        et_liuyan.clearFocus();
        // Starts the address-then-fee chain; the loading dialog shown next is hidden at the end of
        // onSuccess.
        request(REQUEST_ADDRESS);
        DialogGenerate.showLoading(mContext);
        for (int i = 0; i < mData.size(); i++) {
            // Multiplies price by stored count for each row: rows of 12.5×2 and 4.0×1 give 29.0.
            totalMoney+= mData.get(i).getSell_price() * mData.get(i).getCount();
        }
        tv_money.setText(getString(R.string.order_comfirm_total,totalMoney));
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("确认订单");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Asks for an address when there is none, and ignores taps while an order request is
                // in flight.
                if (currentAddress == null) {
                    NToast.shortToast(mContext, "请选择收货地址");
                } else if (!isCommit) {
                    isCommit = true;
                    request(REQUEST_ADD_ORDER);
                }
                break;
            case R.id.tv_shouhuo_address:
                // Opens the address manager with the boolean "address" extra; onActivityResult
                // sends this request code to its default branch.
                Intent intent = new Intent(mContext, ActivityAddressManager.class);
                intent.putExtra("address", true);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            // Both popup buttons just close the popup built in showUploadPingZhen.
            case R.id.btn_ok:
                popupWindow.dismiss();
                break;
            case R.id.iv_cancel:
                popupWindow.dismiss();
                break;
            case R.id.sdv_pingzhen:
                // 激活系统图库，选择一张图片
                Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 开启一个带有返回值的Activity
                startActivityForResult(it, REQUEST_UPLOAD_PZ);
                break;
        }
    }

    /**
     * 显示上传凭证的弹窗
     */
    private void showUploadPingZhen() {
        // All three popup controls report to onClick, which reads popupWindow; it is assigned
        // below before the popup is shown, so those clicks find it set.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_pay_huodaofukuan, null, false);
        contentView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        contentView.findViewById(R.id.sdv_pingzhen).setOnClickListener(this);
        popupWindow = DialogGenerate.generatePopWindow(ActivityOrderConfirm.this, contentView);
        // Dims the window to half opacity behind the popup.
        DialogGenerate.backgroundAlpha(this, 0.5f);//0.0-1.0
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddressBean.ResultBean bean) {
        // Replaces the current address, fills the same fields as the REQUEST_ADDRESS branch of
        // onSuccess, and fetches the fee again because it depends on the address id.
        currentAddress = bean;
        tv_shouhuo_name.setText(getString(R.string.address_name, currentAddress.getConsignee()));
        tv_alipay.setText(ResultUtils.GetUserInfo(mContext).getAlipay_name());
        tv_shouhuo_address.setText(getString(R.string.address, currentAddress.getArea() + " " + currentAddress.getAddress()));
        tv_shouhuo_phone.setText(currentAddress.getMobile());
        tv_bank.setText(ResultUtils.GetUserInfo(mContext).getCard_no());
        DialogGenerate.showLoading(mContext);
        request(REQUEST_EXPRESS);
    }

    /**
     * // 可以通过下面的方法获取支付结果
     *
     * @param requestCode 请求代号
     * @param resultCode  处理结果代号
     * @param data        返回结果的意图
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When data is null nothing runs, including super.onActivityResult.
        if (data != null) {
            String msg = "";

            /*
             * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
             */
            String str = data.getStringExtra("pay_result");
            // Each of the three payment results shows a toast and returns before the request-code
            // switch and before super.onActivityResult; any other value falls through.
            if (str != null) {
                if (str.equalsIgnoreCase("success")) {
                    msg = "银联交易成功";
                    NToast.shortToast(mContext, msg);
                    return;
                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "银联交易失败";
                    NToast.shortToast(mContext, msg);
                    return;
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "银联交易取消";
                    NToast.shortToast(mContext, msg);
                    return;
                }
            }
            switch (requestCode) {
                case REQUEST_UPLOAD_PZ:
                    if (data != null) {
                        // Shows the picked image URI in the popup's image view, which requires
                        // popupWindow to have been created by showUploadPingZhen.
                        Uri selectedImage = data.getData();
                        if (selectedImage == null) {
                            // 1.如果图片路径==null的话, 直接返回, 结束方法
                            return;
                        } else {
                            SimpleDraweeView sdv_pingzhen = (SimpleDraweeView) popupWindow.getContentView().findViewById(R.id.sdv_pingzhen);
                            FrescoUtils.setImageNet(sdv_pingzhen, selectedImage.toString());
                        }
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // Runs the network call for each code; REQUEST_EXPRESS and REQUEST_ADD_ORDER read
        // currentAddress, which is set before either of them is requested.
        switch (requestCode) {
            case REQUEST_ADDRESS:
                return action.getAddressList();
            case REQUEST_EXPRESS:
                return action.getExpressFee(currentAddress.getId(), productIds, productCount);
            case REQUEST_ADD_ORDER:
                // The message text is trimmed and sent with the order.
                return action.placeOrder(currentAddress.getId(), productIds, productCount, et_liuyan.getText().toString().trim());
        }
        // Any other code goes to the base class.
        return super.doInBackground(requestCode);
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Every failed request clears isCommit, so submit works again after a failed order.
        isCommit = false;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_ADDRESS:
                AddressBean address = (AddressBean) result;
                if (ResultUtils.CheckResult(mContext, address)) {
                    //拿到默认收货地址
                    int position = -1;
                    for (int i = 0; i < address.getResult().size(); i++) {
                        if (address.getResult().get(i).getStatus() == 1) {
                            position = i;
                            break;
                        }
                    }
                    if (position < 0 && address.getResult().size() > 0) {
                        position = 0;
                    }
                    if (position >= 0 && address.getResult().size() > 0) {
                        currentAddress = address.getResult().get(position);
                        tv_shouhuo_name.setText(getString(R.string.address_name, currentAddress.getConsignee()));
                        tv_alipay.setText(ResultUtils.GetUserInfo(mContext).getAlipay_name());
                        tv_shouhuo_address.setText(getString(R.string.address, currentAddress.getArea() + " " + currentAddress.getAddress()));
                        tv_shouhuo_phone.setText(currentAddress.getMobile());
                        tv_bank.setText(ResultUtils.GetUserInfo(mContext).getCard_no());
                        // The fee depends on the address, so it is requested only after one is
                        // set.
                        request(REQUEST_EXPRESS);
                    }
                }

                break;
            case REQUEST_EXPRESS:
                BaseModel fee = (BaseModel) result;
                if (ResultUtils.CheckResult(mContext, fee)) {
                    // The fee arrives as the result's text and is parsed as a float; goods of 29.0
                    // and a fee of 8 show a total of 37.0.
                    tv_youfei.setText(getString(R.string.product_price, Float.parseFloat(fee.getResult().toString())));
                    tv_money.setText(getString(R.string.order_comfirm_total, totalMoney + Float.parseFloat(fee.getResult().toString())));
                }
                break;
            case REQUEST_ADD_ORDER:
                // Cleared before the result check, so a refused order can be submitted again.
                isCommit = false;
                BaseModel normalBean = (BaseModel) result;
                if (ResultUtils.CheckResult(mContext, normalBean)) {
                    // Deletes the ordered cart rows in one transaction.
                    cartBeanDao.deleteInTx(mData);
                    // Posts 100 now and 102 after starting the detail screen; ActivityOrderAll
                    // reloads its list on 102.
                    EventBus.getDefault().post(100);
                    Intent intent = new Intent(mContext, ActivityOrderUnpayDetail.class);
                    // The server's result text is passed on as the new order's id.
                    intent.putExtra("orderId", normalBean.getResult().toString());
                    startActivity(intent);
                    EventBus.getDefault().post(REQUEST_ADD_ORDER);
                    finish();
                }
                break;
        }
        // Hides the loading dialog after every success, whatever the request code.
        DialogGenerate.hideLoading();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
