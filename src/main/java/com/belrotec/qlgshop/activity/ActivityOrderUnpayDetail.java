/*
 * Loads the order named by the "orderId" extra into a product list and labels for address and
 * amounts, then either pays for it or uploads voucher pictures. Every server call goes through
 * BaseActivity's request: doInBackground picks the HomeAction call for each code on a background
 * thread, and onSuccess handles the reply on the main thread, either starting the next step of the
 * payment chain or hiding the loading dialog. The UnionPay control and the gallery picker both
 * return through onActivityResult, which starts validation or appends to mPics. orderSingleBean is
 * set only after the order loads, and REQUEST_TN and the completion screen both read it.
 */
package com.belrotec.qlgshop.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.OnItemClickListener;
import com.belrotec.qlgshop.adapter.OrderProductAdapter;
import com.belrotec.qlgshop.adapter.UploadAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.bean.OrderProductBean;
import com.belrotec.qlgshop.bean.OrderSingleBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.unionpay.UPPayAssistEx;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * An unpaid order ("orderId"): shows it and pays it through the UnionPay control, or uploads
 * payment vouchers for it.
 */
public class ActivityOrderUnpayDetail extends BaseActivity implements View.OnClickListener, OnItemClickListener<View> {
    /**
     * Paying runs REQUEST_TN, then the UnionPay control, then REQUEST_VALIDATE and REQUEST_STATUS,
     * each started when the one before passed CheckResult; REQUEST_PAYMENT only while the status is
     * still unpaid.
     */
    private final int REQUEST_ORDER = 100, REQUEST_TN = 101, REQUEST_VALIDATE = 102, REQUEST_STATUS = 103, REQUEST_PAYMENT = 104;
    /**
     * startActivityForResult code of the gallery pick for a voucher picture.
     */
    private final int REQUEST_PICK = 105;
    /**
     * payment_id sent with payment for a UnionPay payment.
     */
    private final String PAYMENT_UNIONPAY = "1";
    /**
     * UnionPay mode: "00" production, "01" test.
     */
    private final String UNIONPAY_MODE = "00";
    /**
     * Read once in initView and sent with the order, status, payment and voucher calls.
     */
    private String orderId;
    /**
     * Null until REQUEST_ORDER passes CheckResult. REQUEST_TN reads its order number from it, and
     * it is handed to ActivityPayComplete as "order".
     */
    private OrderSingleBean orderSingleBean;
    /**
     * The UnionPay control's "result_data", forwarded to validateBankOrder.
     */
    private String payData;
    private HomeAction action;
    private OrderProductAdapter adapter;
    private UploadAdapter uploadAdapter;
    /**
     * The adapter keeps this same list, so it is refilled in place with clear and addAll rather
     * than replaced.
     */
    private List<OrderProductBean> mData = new ArrayList<>();
    /**
     * Picked voucher pictures as Uri strings.
     */
    private List<String> mPics = new ArrayList<>();
    private TextView tv_order_num, tv_shouhuo_name, tv_shouhuo_phone, tv_shouhuo_address, tv_total_money, tv_youfei, tv_order_money;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_order_unpay_detail;
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra("orderId");
        action = new HomeAction(mContext);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new OrderProductAdapter(mData);
        adapter.setItemClick(true);
        rv.setAdapter(adapter);

        RecyclerView rv_pz = (RecyclerView) findViewById(R.id.rv_pz);
        // Voucher thumbnails are laid out three per row.
        rv_pz.setLayoutManager(new GridLayoutManager(mContext, 3));
        uploadAdapter = new UploadAdapter(mPics);
        uploadAdapter.setOnItemClickListener(this);
        rv_pz.setAdapter(uploadAdapter);

        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_shouhuo_name = (TextView) findViewById(R.id.tv_shouhuo_name);
        tv_shouhuo_phone = (TextView) findViewById(R.id.tv_shouhuo_phone);
        tv_shouhuo_address = (TextView) findViewById(R.id.tv_shouhuo_address);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_youfei = (TextView) findViewById(R.id.tv_youfei);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        // The dialog stays up until onSuccess ends with hideLoading, or until
        // BaseActivity.onFailure hides it when the call throws.
        DialogGenerate.showLoading(mContext);
        request(REQUEST_ORDER);
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("订单支付");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // REQUEST_TN needs orderSingleBean, which exists only once the order has loaded.
                DialogGenerate.showLoading(mContext);
                request(REQUEST_TN);
                break;
            case R.id.btn_upload:
                // With no pictures picked, the only result is a toast and nothing is sent.
                if (mPics.isEmpty()) {
                    NToast.shortToast(mContext, "请先选择付款凭证");
                } else {
                    uploadVoucher();
                }
                break;
        }
    }

    /**
     * The add tile of the voucher grid: pick a picture from the gallery.
     */
    @Override
    public void onItemClick(View item, int position) {
        // Every click opens the picker, because item and position are ignored. The chosen Uri
        // comes back in onActivityResult under REQUEST_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK);
    }

    private void uploadVoucher() {
        // Builds one File per picked Uri, in the order of mPics, with getPath turning each Uri
        // into a file path.
        File[] files = new File[mPics.size()];
        for (int i = 0; i < mPics.size(); i++) {
            files[i] = new File(getPath(Uri.parse(mPics.get(i))));
        }
        DialogGenerate.showLoading(mContext);
        action.uploadPayMentVoucher(orderId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DialogGenerate.hideLoading();
                NToast.shortToast(mContext, "凭证上传失败");
            }

            @Override
            public void onResponse(String response, int id) {
                DialogGenerate.hideLoading();
                if (ResultUtils.CheckResult(mContext, JSON.parseObject(response, BaseModel.class))) {
                    NToast.shortToast(mContext, "凭证上传成功");
                    // After success the list is emptied and the grid refreshed, so the same
                    // pictures are not uploaded twice.
                    mPics.clear();
                    uploadAdapter.notifyDataSetChanged();
                }
            }
        }, files);
    }

    /**
     * The file behind a picked picture: the media store's DATA column for a content Uri, the path
     * itself for a file Uri.
     */
    private String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        // moveToFirst is false when the query finds no row, and then the Uri's own path is used.
        String path = cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        cursor.close();
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or payment comes back without data and is ignored.
        if (data == null) {
            return;
        }
        // UPPayAssistEx.REQUEST_CODE is the request code the UnionPay control returns with.
        if (requestCode == UPPayAssistEx.REQUEST_CODE) {
            /*
             * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
             */
            String str = data.getStringExtra("pay_result");
            if ("success".equalsIgnoreCase(str)) {
                // Saved so that doInBackground can pass it to validateBankOrder.
                payData = data.getStringExtra("result_data");
                // The loading dialog is shown again, because it was hidden once the control was
                // started after REQUEST_TN.
                DialogGenerate.showLoading(mContext);
                request(REQUEST_VALIDATE);
            } else if ("fail".equalsIgnoreCase(str)) {
                NToast.shortToast(mContext, "银联交易失败");
            } else if ("cancel".equalsIgnoreCase(str)) {
                // Any other pay_result value does nothing.
                NToast.shortToast(mContext, "银联交易取消");
            }
        } else if (requestCode == REQUEST_PICK && data.getData() != null) {
            // The Uri is kept as a string and later parsed back in uploadVoucher.
            mPics.add(data.getData().toString());
            uploadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // Runs off the main thread. An exception thrown here reaches onFailure as HTTP_ERROR for
        // an HttpException and REQUEST_ERROR for anything else.
        switch (requestCode) {
            case REQUEST_ORDER:
                return action.getOrderDetails(orderId);
            case REQUEST_TN:
                // Uses the order number from the loaded order, not orderId.
                return action.getBankTN(orderSingleBean.getResult().getOrder_no());
            case REQUEST_VALIDATE:
                return action.validateBankOrder(payData);
            case REQUEST_STATUS:
                return action.getPurchaseStauts(orderId);
            case REQUEST_PAYMENT:
                return action.payment(orderId, PAYMENT_UNIONPAY);
        }
        // Unknown codes fall back to the base class, which returns null.
        return super.doInBackground(requestCode);
    }

    /**
     * Fills the labels through formatted string resources, then replaces the product list in
     * place.
     */
    private void initViewData(OrderBean.ResultBean bean) {
        tv_order_num.setText(getString(R.string.order_num, bean.getOrder_no()));
        tv_shouhuo_name.setText(getString(R.string.address_name, bean.getAccept_name()));
        tv_shouhuo_phone.setText(bean.getMobile());
        tv_shouhuo_address.setText(getString(R.string.address, bean.getArea() + " " + bean.getAddress()));
        tv_total_money.setText(getString(R.string.product_price, bean.getReal_amount()));
        tv_youfei.setText(getString(R.string.product_price, bean.getExpress_fee()));
        tv_order_money.setText(getString(R.string.product_price, bean.getOrder_amount()));
        mData.clear();
        mData.addAll(bean.getProductlist());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_ORDER:
                OrderSingleBean bean = (OrderSingleBean) result;
                if (ResultUtils.CheckResult(mContext, bean)) {
                    orderSingleBean = bean;
                    initViewData(bean.getResult());
                } else {
                    // If the order cannot be loaded, the page closes instead of showing empty
                    // fields.
                    finish();
                }
                break;
            case REQUEST_TN:
                BaseModel tn = (BaseModel) result;
                if (ResultUtils.CheckResult(mContext, tn)) {
                    // Starts the control with the transaction number returned by the server. The
                    // result comes back in onActivityResult, and the break below hides the dialog
                    // in the meantime.
                    UPPayAssistEx.startPay(this, null, null, tn.getResult().toString(), UNIONPAY_MODE);
                }
                break;
            case REQUEST_VALIDATE:
                // While the chain goes on the loading dialog stays up.
                if (ResultUtils.CheckResult(mContext, (BaseModel) result)) {
                    // return skips hideLoading, so the dialog stays up into the status check.
                    request(REQUEST_STATUS);
                    return;
                }
                break;
            case REQUEST_STATUS:
                // payment_status 2: the validation has marked the order paid, so it is complete.
                if (!ResultUtils.CheckResult(mContext, (BaseModel) result)) break;
                // String.valueOf turns both the Integer 2 and the String "2" into "2". A null
                // result becomes "null", which does not match, so payment is requested.
                if (!"2".equals(String.valueOf(((BaseModel) result).getResult()))) {
                    request(REQUEST_PAYMENT);
                    return;
                }
            // When the status is "2", execution falls into this case: the same status reply passes
            // CheckResult again and leads straight to the completion screen.
            case REQUEST_PAYMENT:
                if (ResultUtils.CheckResult(mContext, (BaseModel) result)) {
                    // Order lists reload on 102.
                    EventBus.getDefault().post(102);
                    Intent intent = new Intent(mContext, ActivityPayComplete.class);
                    intent.putExtra("order", orderSingleBean);
                    // The completion screen receives the loaded order, and finish then removes
                    // this page from the back stack.
                    startActivity(intent);
                    finish();
                }
                break;
        }
        // Reached after every break; the chain steps return before it so the dialog stays up.
        DialogGenerate.hideLoading();
    }
}
