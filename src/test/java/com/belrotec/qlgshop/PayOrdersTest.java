package com.belrotec.qlgshop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.belrotec.qlgshop.activity.ActivityOrderDetail;
import com.belrotec.qlgshop.activity.ActivityOrderUnpayDetail;
import com.belrotec.qlgshop.activity.ActivityPayComplete;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayOrdersTest extends ShopTestBase {

    private JSONObject order(int id) {
        for (Object o : server.data().getJSONArray("orders")) {
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    private static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private <T extends Activity> T open(Class<T> cls, String orderId) {
        return start(cls, new Intent(QlgShopApplication.getContext(), cls).putExtra("orderId", orderId));
    }

    /** Pay: the order shown; UnionPay answers unpaid and says so; a paid result opens ActivityPayComplete and its button the detail. */
    @Test
    public void payJob() throws Exception {
        loginAs("13800000001");
        ActivityOrderUnpayDetail a = open(ActivityOrderUnpayDetail.class, "101");
        waitUntil(() -> text(a, R.id.tv_order_money).length() > 0);
        assertEquals("订单编号：202403011030150101|收货人：王小明|¥118.00|¥10.00|¥128.00", text(a, R.id.tv_order_num) + "|"
                + text(a, R.id.tv_shouhuo_name) + "|" + text(a, R.id.tv_total_money) + "|" + text(a, R.id.tv_youfei) + "|" + text(a, R.id.tv_order_money));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount());
        a.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        PayActivity control = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        shadowOf(a).receiveResult(pay, shadowOf(control).getResultCode(), shadowOf(control).getResultIntent());
        assertEquals("银联交易失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order(101).getIntValue("payment_status"));
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success")
                .putExtra("result_data", "pay_result=success&tn=" + pay.getStringExtra("tn")));
        waitUntil(a::isFinishing);
        assertEquals(2, order(101).getIntValue("payment_status"));
        Intent done = shadowOf(a).getNextStartedActivity();
        ActivityPayComplete complete = start(ActivityPayComplete.class, done);
        assertEquals("实付金额：¥128.00", text(complete, R.id.tv_money));
        complete.findViewById(R.id.btn_order_detail).performClick();
        Intent detail = shadowOf(complete).getNextStartedActivity();
        assertEquals(ActivityOrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("orderId"));
    }

    /** Vouchers picked from the gallery are uploaded to the order on the server. */
    @Test
    public void uploadVouchers() throws Exception {
        loginAs("13800000001");
        ActivityOrderUnpayDetail a = open(ActivityOrderUnpayDetail.class, "101");
        waitUntil(() -> text(a, R.id.tv_order_money).length() > 0);
        a.findViewById(R.id.btn_upload).performClick();
        assertEquals("请先选择付款凭证", ShadowToast.getTextOfLatestToast());
        File png = File.createTempFile("voucher", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        for (int i = 0; i < 2; i++) {
            row(a.findViewById(R.id.rv_pz), i).findViewById(R.id.add).performClick();
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        a.findViewById(R.id.btn_upload).performClick();
        waitUntil(() -> "凭证上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, order(101).getJSONArray("voucherlist").size());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv_pz)).getAdapter().getItemCount());
    }

    /** The server refuses a transaction number for an order paid meanwhile; the payment control is not started. */
    @Test
    public void payRefusedWhenPaid() {
        loginAs("13800000001");
        ActivityOrderUnpayDetail a = open(ActivityOrderUnpayDetail.class, "101");
        waitUntil(() -> text(a, R.id.tv_order_money).length() > 0);
        order(101).put("payment_status", 2);
        a.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
    }
}
