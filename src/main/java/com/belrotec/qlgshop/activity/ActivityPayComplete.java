/*
 * Shows a summary after payment, using the OrderSingleBean passed as the "order" extra. The
 * summary holds the receiver name, phone, address and the amount due. A button opens
 * ActivityOrderDetail for the same order and closes this screen.
 */
package com.belrotec.qlgshop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.OrderSingleBean;

public class ActivityPayComplete extends BaseActivity {
    private TextView tv_shouhuo_name, tv_shouhuo_phone, tv_shouhuo_address, tv_money, btn_order_detail;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_pay_complete;
    }


    @Override
    protected void initView() {
        // The bean is used with no null check, so the "order" extra and its result must both be
        // present.
        OrderSingleBean bean = (OrderSingleBean) getIntent().getSerializableExtra("order");
        tv_shouhuo_name = (TextView) findViewById(R.id.tv_shouhuo_name);
        tv_shouhuo_phone = (TextView) findViewById(R.id.tv_shouhuo_phone);
        tv_shouhuo_address = (TextView) findViewById(R.id.tv_shouhuo_address);
        tv_money = (TextView) findViewById(R.id.tv_money);
        btn_order_detail = (TextView) findViewById(R.id.btn_order_detail);
        btn_order_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityOrderDetail.class);
                // ActivityOrderDetail reads "orderId" with getStringExtra, so the id is sent as a
                // string. finish() takes this screen out of the back stack.
                intent.putExtra("orderId", String.valueOf(bean.getResult().getId()));
                startActivity(intent);
                finish();
            }
        });
        tv_shouhuo_name.setText(getString(R.string.address_name, bean.getResult().getAccept_name()));

        tv_shouhuo_phone.setText(bean.getResult().getMobile());
        // Shows order_amount, the same field ActivityOrderDetail puts in tv_order_money.
        tv_money.setText(getString(R.string.order_real_pay, bean.getResult().getOrder_amount()));
        tv_shouhuo_address.setText(getString(R.string.address, (bean.getResult().getArea() + " " + bean.getResult().getAddress())));
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("支付成功");
    }

}
