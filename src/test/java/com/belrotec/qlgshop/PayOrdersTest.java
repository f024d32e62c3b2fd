/*
 * Robolectric tests of paying, uploading vouchers, and listing, deleting, paging and viewing
 * orders, run against the test server's data. Tests change server.data()'s "orders" array directly
 * to create order states, then drive activities and fragments and compare texts, adapter counts
 * and started Intents. order() reads the server-side order by id, and row() lays out a
 * RecyclerView so that a view holder exists. page() finds the list fragments nested in the main
 * shell's orders tab, loadMore() scrolls a list to its end to fetch the next page, and addOrder()
 * adds cloned orders.
 */
package com.belrotec.qlgshop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivityOrder;
import com.belrotec.qlgshop.activity.ActivityOrderAll;
import com.belrotec.qlgshop.activity.ActivityOrderDetail;
import com.belrotec.qlgshop.activity.ActivityOrderUnpayDetail;
import com.belrotec.qlgshop.activity.ActivityPayComplete;
import com.belrotec.qlgshop.activity.ActivityProductDetail;
import com.belrotec.qlgshop.adapter.BaseRecyclerAdapter;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.belrotec.qlgshop.fragment.FragmentDshOrder;
import com.belrotec.qlgshop.fragment.FragmentUnPayOrder;
import com.belrotec.qlgshop.fragment.FragmentYwcOrder;
import com.unionpay.uppay.PayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PayOrdersTest extends ShopTestBase {

    /**
     * Scans the server's orders linearly and returns null when no order has the id, which tests
     * use to detect a deletion.
     */
    private JSONObject order(int id) {
        for (Object o : server.data().getJSONArray("orders")) {
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    /**
     * View holders exist only after measure and layout, so the list is laid out in a fixed
     * 480×4000 box. The requested position must fall within that height to have a holder.
     */
    private static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * The order id is passed as a String extra named "orderId".
     */
    private <T extends Activity> T open(Class<T> cls, String orderId) {
        return start(cls, new Intent(QlgShopApplication.getContext(), cls).putExtra("orderId", orderId));
    }

    /** Pay: the order shown; UnionPay answers unpaid and says so; a paid result opens ActivityPayComplete and its button the detail. */
    @Test
    public void payJob() {
        loginAs("13800000001");
        ActivityOrderUnpayDetail a = open(ActivityOrderUnpayDetail.class, "101");
        // The money field fills only once the detail reply is bound, so it serves as the load
        // signal.
        waitUntil(() -> text(a, R.id.tv_order_money).length() > 0);
        // The fields are joined into one string so that a single assert shows every field when it
        // fails.
        assertEquals("订单编号：202403011030150101|收货人：王小明|¥118.00|¥10.00|¥128.00", text(a, R.id.tv_order_num) + "|"
                + text(a, R.id.tv_shouhuo_name) + "|" + text(a, R.id.tv_total_money) + "|" + text(a, R.id.tv_youfei) + "|" + text(a, R.id.tv_order_money));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount());
        a.findViewById(R.id.btn_pay).performClick();
        // The pay click first fetches a transaction number from the server and then starts the
        // payment screen for a result, so the test waits for that start.
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        // The library's PayActivity runs for real, and its non-success result is fed back to the
        // screen. This yields the failure toast and leaves payment_status at 1.
        PayActivity control = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        shadowOf(a).receiveResult(pay, shadowOf(control).getResultCode(), shadowOf(control).getResultIntent());
        assertEquals("银联交易失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order(101).getIntValue("payment_status"));
        // A success result, whose result_data carries the tn from the payment Intent, makes the
        // server mark the order paid (status 2) and finishes the screen.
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
        // With no voucher chosen, the upload click only shows a toast.
        assertEquals("请先选择付款凭证", ShadowToast.getTextOfLatestToast());
        // A small temporary file with a .png name stands as the gallery pick.
        File png = File.createTempFile("voucher", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // Each pick adds a voucher cell ahead of the add cell, so after i picks the add cell sits
        // at row i.
        for (int i = 0; i < 2; i++) {
            row(a.findViewById(R.id.rv_pz), i).findViewById(R.id.add).performClick();
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        a.findViewById(R.id.btn_upload).performClick();
        waitUntil(() -> "凭证上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, order(101).getJSONArray("voucherlist").size());
        // After a successful upload, the picker list is back to its single add cell.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv_pz)).getAdapter().getItemCount());
    }

    /** The server refuses a transaction number for an order paid meanwhile; the payment control is not started. */
    @Test
    public void payRefusedWhenPaid() {
        loginAs("13800000001");
        ActivityOrderUnpayDetail a = open(ActivityOrderUnpayDetail.class, "101");
        waitUntil(() -> text(a, R.id.tv_order_money).length() > 0);
        // The order is marked paid only after the screen has loaded, so only the
        // transaction-number request sees it.
        order(101).put("payment_status", 2);
        a.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
    }

    /**
     * Finds the orders tab's fragment by its tag and searches its child fragments. It returns null
     * if that page has not been created yet, which is why tests select a page and call idle()
     * first.
     */
    private <T extends Fragment> T page(ActivityMainShop main, Class<T> cls) {
        Fragment orders = main.getSupportFragmentManager().findFragmentByTag("我的订单");
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    /**
     * Needs the fragment's view to exist, or getView() yields null.
     */
    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.rvOrder);
    }

    /** Orders tab: unpaid, to-receive and completed lists with their status texts; delete an unpaid and a completed order. */
    @Test
    public void ordersTabJob() {
        loginAs("13800000001");
        ActivityMainShop main = ordersTab();
        FragmentUnPayOrder unpaid = page(main, FragmentUnPayOrder.class);
        FragmentDshOrder shipping = page(main, FragmentDshOrder.class);
        waitRequests();
        // The seed data holds one unpaid order and two to-receive orders.
        assertEquals("1 2", list(unpaid).getAdapter().getItemCount() + " " + list(shipping).getAdapter().getItemCount());
        assertEquals("玻尿酸补水保湿面膜 10片装", text(row(list(unpaid), 0), R.id.tv_name));
        row(list(unpaid), 0).findViewById(R.id.btn_fukuan).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityOrderUnpayDetail.class.getName() + " 101", pay.getComponent().getClassName() + " " + pay.getStringExtra("orderId"));
        // Shipped rows use tvStatus and tvExpress, while the unshipped second row uses tv_status,
        // a different layout.
        assertEquals("已发货|顺丰速运 SF1234567890123", text(row(list(shipping), 0), R.id.tvStatus) + "|" + text(row(list(shipping), 0), R.id.tvExpress));
        assertEquals("未发货", text(row(list(shipping), 1), R.id.tv_status));
        row(list(unpaid), 0).findViewById(R.id.iv_del).performClick();
        // Deletion is confirmed on the server by order 101 disappearing.
        waitUntil(() -> order(101) == null);
        waitRequests();
        assertEquals(0, ((BaseRecyclerAdapter<?>) list(unpaid).getAdapter()).getItemViewType(0));
        ((RadioButton) main.findViewById(R.id.rg3)).setChecked(true);
        idle();
        FragmentYwcOrder done = page(main, FragmentYwcOrder.class);
        waitRequests();
        row(list(done), 0).findViewById(R.id.iv_del).performClick();
        waitUntil(() -> order(104) == null);
    }

    /** An order the server refuses to delete (paid meanwhile) stays listed with the server's message. */
    @Test
    public void deleteRefused() {
        loginAs("13800000001");
        ActivityMainShop main = ordersTab();
        FragmentUnPayOrder unpaid = page(main, FragmentUnPayOrder.class);
        waitRequests();
        order(101).put("payment_status", 2);
        row(list(unpaid), 0).findViewById(R.id.iv_del).performClick();
        waitUntil(() -> "该订单当前不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("玻尿酸补水保湿面膜 10片装", text(row(list(unpaid), 0), R.id.tv_name));
    }

    /** Two completed orders deleted one right after the other: both go on the server, and only their rows. */
    @Test
    public void deleteTwoCompletedOrders() {
        // The two extra completed orders make three rows on the completed page, together with the
        // seeded order 104.
        addOrder(150, 3);
        addOrder(151, 3);
        loginAs("13800000001");
        ActivityMainShop main = ordersTab();
        ((RadioButton) main.findViewById(R.id.rg3)).setChecked(true);
        idle();
        FragmentYwcOrder done = page(main, FragmentYwcOrder.class);
        waitRequests();
        // The second delete is clicked while the first request may still be running. The asserts
        // then require both server deletions and a single remaining row, which opens order 104.
        row(list(done), 0).findViewById(R.id.iv_del).performClick();
        row(list(done), 1).findViewById(R.id.iv_del).performClick();
        waitRequests();
        assertEquals("null null", order(151) + " " + order(150));
        assertEquals(1, list(done).getAdapter().getItemCount());
        row(list(done), 0).findViewById(R.id.v_c).performClick();
        assertEquals("104", shadowOf(main).getNextStartedActivity().getStringExtra("orderId"));
    }

    /** Each order list: a refused refresh, a refused and a failed next page stop their spinner, and the next load-more brings that page. */
    @Test
    public void orderListsLoadPageAgainAfterRefusal() {
        // Ten orders are added per status. With the seed's 1 unpaid, 2 to-receive and 1 completed
        // orders, the totals are 11, 12 and 11, while the first page shows 10.
        for (int i = 0; i < 10; i++) {
            addOrder(140 + i, 1);
            addOrder(160 + i, 2);
            addOrder(180 + i, 3);
        }
        loginAs("13800000001");
        ActivityMainShop main = ordersTab();
        ((RadioButton) main.findViewById(R.id.rg3)).setChecked(true);
        idle();
        waitRequests();
        Object orders = server.data().get("orders");
        int[] total = {11, 12, 11};
        Fragment[] lists = {page(main, FragmentUnPayOrder.class), page(main, FragmentDshOrder.class), page(main, FragmentYwcOrder.class)};
        for (int i = 0; i < 3; i++) {
            RecyclerView rv = list(lists[i]);
            ViewGroup mrl = lists[i].getView().findViewById(R.id.mrl);
            assertEquals(10, rv.getAdapter().getItemCount());
            // Replacing the orders array with a number makes the list requests fail for the
            // refresh and the first load-more.
            server.data().put("orders", 0);
            // The pull and spinner helpers come from the other test classes. The spinner must stop
            // after a refused refresh.
            ShopJobsTest.pull(mrl);
            waitRequests();
            assertFalse(WalletJobsTest.spinning(mrl));
            loadMore(rv);
            assertFalse(WalletJobsTest.spinning(mrl));
            server.data().put("orders", orders);
            // Next comes a load-more that cannot connect, then a working one. The count must reach
            // the total exactly, so the refused and failed attempts add nothing and the last one
            // appends the missing page.
            System.setProperty("qlgshop.server", "http://127.0.0.1:1");
            loadMore(rv);
            System.setProperty("qlgshop.server", server.baseUrl());
            loadMore(rv);
            assertEquals(total[i], rv.getAdapter().getItemCount());
        }
    }

    /** The main screen on its orders tab. */
    private ActivityMainShop ordersTab() {
        // The orders tab is tab index 2, and idle() lets its fragments attach.
        ActivityMainShop main = start(ActivityMainShop.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        return main;
    }

    private void loadMore(RecyclerView rv) {
        // The list is laid out at 800 pixels high. A one-pixel upward scroll followed by a very
        // large downward scroll makes each call end in a fresh scroll to the bottom, and then the
        // requests are awaited.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        rv.scrollBy(0, -1);
        rv.scrollBy(0, 100000);
        waitRequests();
    }

    /** Copies order 102 (two products) as a new order of the demo user. */
    private void addOrder(int id, int paymentStatus) {
        // Cloning order 102 keeps its products and other fields. status and payment_status get the
        // same value, which places the copy in the list for 1, 2 or 3, as the totals in
        // orderListsLoadPageAgainAfterRefusal show.
        JSONObject o = order(102).clone();
        o.put("id", id);
        o.put("payment_status", paymentStatus);
        o.put("status", paymentStatus);
        server.data().getJSONArray("orders").add(o);
    }

    /** All orders: every status with its text, rows open the pay or detail screen, paging loads the next page (again after a failed load). */
    @Test
    public void allOrdersJob() {
        loginAs("13800000001");
        ActivityOrderAll a = start(ActivityOrderAll.class);
        RecyclerView rv = a.findViewById(R.id.rv_junior);
        // The seed data gives four orders across all statuses.
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        // Rows of different statuses use different layouts, hence tv_status or tvStatus.
        assertEquals("交易完成|已发货|未发货|待付款", text(row(rv, 0), R.id.tv_status) + "|" + text(row(rv, 1), R.id.tvStatus) + "|"
                + text(row(rv, 2), R.id.tv_status) + "|" + text(row(rv, 3), R.id.tvStatus));
        assertEquals(View.VISIBLE, row(rv, 3).findViewById(R.id.btn_fukuan).getVisibility());
        row(rv, 3).performClick();
        assertEquals(ActivityOrderUnpayDetail.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row(rv, 1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityOrderDetail.class.getName() + " 103", detail.getComponent().getClassName() + " " + detail.getStringExtra("orderId"));
        for (int i = 0; i < 8; i++) addOrder(120 + i, 2);
        addOrder(130, 1);
        // Posting the Integer 102 on the default EventBus makes the list reload its first page, as
        // the wait for 10 items shows.
        EventBus.getDefault().post(102);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10 && rv.findViewHolderForAdapterPosition(0) != null);
        // The first row now shows the unpaid block and hides the plain status text.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.ll_unpay).getVisibility());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.tv_status).getVisibility());
        List<String> inserted = new ArrayList<>();
        // The observer records inserted ranges. A single "10+3" means the failed load inserted
        // nothing and the good load appended three rows at the end.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        loadMore(rv);
        System.setProperty("qlgshop.server", server.baseUrl());
        loadMore(rv);
        assertEquals(13, rv.getAdapter().getItemCount());
        assertEquals("[10+3]", inserted.toString());
        // Scrolling makes position 12 laid out so that row() finds its holder.
        rv.scrollToPosition(12);
        assertEquals("待付款", text(row(rv, 12), R.id.tvStatus));
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case.
     */
    private static boolean shows(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Orders the server lists without products still show their status in all orders and in the orders tab. */
    @Test
    public void ordersWithoutProducts() {
        loginAs("13800000001");
        addOrder(130, 1);
        addOrder(131, 2);
        addOrder(132, 2);
        order(132).put("status", 3);
        // An empty productlist leaves these three orders without products.
        for (int id = 130; id < 133; id++) order(id).put("productlist", new JSONArray());
        ActivityOrderAll all = start(ActivityOrderAll.class);
        RecyclerView rv = all.findViewById(R.id.rv_junior);
        // There are seven orders: the four seeded plus the three added.
        waitUntil(() -> rv.getAdapter().getItemCount() == 7);
        assertEquals("true true true", shows(row(rv, 0), "交易完成") + " " + shows(row(rv, 1), "未发货") + " " + shows(row(rv, 2), "待付款"));
        ActivityMainShop main = ordersTab();
        FragmentDshOrder shipping = page(main, FragmentDshOrder.class);
        waitRequests();
        assertEquals(true, shows(row(list(shipping), 0), "未发货"));
        ((RadioButton) main.findViewById(R.id.rg3)).setChecked(true);
        idle();
        waitRequests();
        assertEquals(true, shows(row(list(page(main, FragmentYwcOrder.class)), 0), "交易完成"));
    }

    /** ActivityOrder, when started, shows the same three lists in its pager. */
    @Test
    public void orderScreen() {
        loginAs("13800000001");
        ActivityOrder a = start(ActivityOrder.class);
        assertEquals("我的订单", text(a, R.id.tvTitle));
        ((RadioButton) a.findViewById(R.id.rg2)).setChecked(true);
        idle();
        ViewPager vp = a.findViewById(R.id.vpOrder);
        // Checking rg2 moves the pager to page 1, the to-receive list.
        assertEquals(1, vp.getCurrentItem());
        waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentDshOrder && list(f).getAdapter().getItemCount() == 2) return true;
            }
            return false;
        });
    }

    /** Order detail: fields, products (a product opens its detail), vouchers (the popup shows them each time); confirm receipt completes it on the server and in the lists. */
    @Test
    public void orderDetailJob() {
        loginAs("13800000001");
        ActivityMainShop main = ordersTab();
        FragmentDshOrder shipping = page(main, FragmentDshOrder.class);
        waitUntil(() -> list(shipping).getAdapter().getItemCount() == 2);
        // Two vouchers are added on the server before the detail opens, so its reply includes
        // them.
        for (int i = 0; i < 2; i++) order(103).getJSONArray("voucherlist").add(new JSONObject().fluentPut("voucherimg", "/img/voucher-103-" + i + ".png"));
        row(list(shipping), 0).performClick();
        ActivityOrderDetail a = start(ActivityOrderDetail.class, shadowOf(main).getNextStartedActivity());
        waitUntil(() -> text(a, R.id.tv_order_stauts).length() > 0);
        assertEquals("已发货|顺丰速运|SF1234567890123|收货人：王小明", text(a, R.id.tv_order_stauts) + "|" + text(a, R.id.tv_kuaidi_name) + "|"
                + text(a, R.id.tv_yundan) + "|" + text(a, R.id.tv_shouhuo_name));
        assertEquals("订单编号：202402150916420103|¥167.00|买家留言：无", text(a, R.id.tv_order_num) + "|" + text(a, R.id.tv_order_money) + "|" + text(a, R.id.tv_comment));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_img)).getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // The first image opens a popup pager each time. Jumping to page 2 without animation
            // must leave it holding two child pages, and clicking the content dismisses it.
            row(a.findViewById(R.id.rv_img), 0).findViewById(R.id.iv_img).performClick();
            idle();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ViewPager vp = pop.getContentView().findViewById(R.id.vp);
            vp.setCurrentItem(2, false);
            idle();
            assertEquals(2, vp.getChildCount());
            pop.getContentView().performClick();
        }
        row(a.findViewById(R.id.rv), 0).performClick();
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityProductDetail.class.getName() + " 9", product.getComponent().getClassName() + " " + product.getStringExtra("productId"));
        // Confirming receipt sets status 3 on the server, hides the button, and moves order 103
        // from the to-receive list to the completed list.
        a.findViewById(R.id.btn_comfirm).performClick();
        waitUntil(() -> text(a, R.id.tv_order_stauts).equals("交易完成"));
        assertEquals(3, order(103).getIntValue("status"));
        assertEquals(View.GONE, a.findViewById(R.id.btn_comfirm).getVisibility());
        waitRequests();
        assertEquals(1, list(shipping).getAdapter().getItemCount());
        ((RadioButton) main.findViewById(R.id.rg3)).setChecked(true);
        idle();
        waitRequests();
        assertEquals(2, list(page(main, FragmentYwcOrder.class)).getAdapter().getItemCount());
    }

    /** A paid order not yet shipped offers no confirm receipt; once shipped (express_status 2) it does. */
    @Test
    public void detailShipState() {
        loginAs("13800000001");
        ActivityOrderDetail a = open(ActivityOrderDetail.class, "102");
        waitUntil(() -> text(a, R.id.tv_order_stauts).length() > 0);
        assertEquals("未发货", text(a, R.id.tv_order_stauts));
        assertEquals(View.GONE, a.findViewById(R.id.btn_comfirm).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_express).getVisibility());
        // Shipping is changed on the server, and only a newly opened detail screen shows the
        // confirm button.
        order(102).put("express_status", 2);
        ActivityOrderDetail shipped = open(ActivityOrderDetail.class, "102");
        waitUntil(() -> text(shipped, R.id.tv_order_stauts).equals("已发货"));
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.btn_comfirm).getVisibility());
    }
}
