/*
 * Robolectric tests of the shopping flow from cart to placed order, run against the server data
 * exposed as server.data(). Each test logs in with a test phone number and fills the local cart
 * through the product detail screen. It then edits server records (price, stock, addresses, access
 * token) to set up its case before opening the screen under test. Assertions read the displayed
 * text, the latest toast, the next started intent, the local CartBean table and the server's
 * users, addresses and orders.
 */
package com.belrotec.qlgshop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.belrotec.qlgshop.activity.ActivityAddressManager;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivityOrderConfirm;
import com.belrotec.qlgshop.activity.ActivityOrderUnpayDetail;
import com.belrotec.qlgshop.activity.ActivityProductDetail;
import com.belrotec.qlgshop.activity.ActvityCompleteInfo;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.belrotec.qlgshop.bean.AddressBean;
import com.belrotec.qlgshop.dao.CartBean;
import com.belrotec.qlgshop.dao.CartBeanDao;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.fragment.FragmentCart;
import com.belrotec.qlgshop.utils.ResultUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartOrderTest extends ShopTestBase {

    private CartBeanDao cart() {
        // The cart lives in the local database and is read straight from its DAO to count or list
        // rows.
        return DBManager.getInstance(QlgShopApplication.getContext()).getDaoSession().getCartBeanDao();
    }

    /** Adds a product through ActivityProductDetail's add-to-cart button. */
    private void addToCart(String productId, int count) {
        Intent intent = new Intent(QlgShopApplication.getContext(), ActivityProductDetail.class).putExtra("productId", productId);
        ActivityProductDetail detail = start(ActivityProductDetail.class, intent);
        // Waits for the remaining-stock text, which appears once the product has loaded, before
        // setting the count and tapping add; a finishing screen shows that the add went through.
        waitUntil(() -> text(detail, R.id.tvProductSyCount).length() > 0);
        ((EditText) detail.findViewById(R.id.tvProductCount)).setText(String.valueOf(count));
        detail.findViewById(R.id.btn_add_cart).performClick();
        assertTrue(detail.isFinishing());
    }

    private static View row(RecyclerView rv, int i) {
        // An exact 480×4000 measure and layout give the list room to bind rows, so
        // findViewHolderForAdapterPosition finds a holder for each row these tests touch.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private FragmentCart cartTab(ActivityMainShop main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        idle();
        return (FragmentCart) main.getSupportFragmentManager().findFragmentByTag("我的购物车");
    }

    /** Cart tab: rows with server stock and prices, select all, quantities within stock, delete, total, checkout. */
    @Test
    public void cartJob() {
        loginAs("13800000001");
        addToCart("1", 2);
        addToCart("9", 1);
        addToCart("5", 1);
        // Server edits made after the products were added: record 0 now sells at 50.00 and record
        // 8 has 2 in stock. The cart must show these values rather than those from add time.
        server.data().getJSONArray("products").getJSONObject(0).put("sell_price", 50.0);
        server.data().getJSONArray("products").getJSONObject(8).put("stock_quantity", 2);
        ActivityMainShop main = start(ActivityMainShop.class);
        View root = cartTab(main).getView();
        // The total with every row selected is 358.00: row 0 is 2 × 50.00 = 100.00 and row 1 alone
        // is 159.00, which leaves 99.00 for row 2.
        waitUntil(() -> text(root, R.id.tvTotal).equals("合计：¥358.00"));
        RecyclerView rv = root.findViewById(R.id.rv_cart);
        assertEquals("¥50.00", text(row(rv, 0), R.id.tvPrice));
        // Every row starts selected, so select-all toggles them off and the total drops to zero.
        root.findViewById(R.id.cbSelectAll).performClick();
        assertEquals("合计：¥0.00", text(root, R.id.tvTotal));
        row(rv, 1).performClick();
        assertEquals("合计：¥159.00", text(root, R.id.tvTotal));
        // One plus doubles row 1 to 2 × 159.00 = 318.00; a second plus would exceed the stock of 2
        // and only shows a toast.
        row(rv, 1).findViewById(R.id.ivPlus).performClick();
        assertEquals("合计：¥318.00", text(root, R.id.tvTotal));
        row(rv, 1).findViewById(R.id.ivPlus).performClick();
        assertEquals("亲，该宝贝不能购买更多了", ShadowToast.getTextOfLatestToast());
        row(rv, 2).findViewById(R.id.iv_del).performClick();
        idle();
        assertEquals(2, cart().count());
        // The cart tab's badge follows the local cart count.
        assertEquals("2", text(((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3), R.id.tv_dot));
        waitRequests();
        root.findViewById(R.id.btnSubmit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityOrderConfirm.class.getName(), next.getComponent().getClassName());
        // Both remaining rows are in the checkout intent, as comma-joined product ids and counts
        // in matching positions.
        assertEquals("1,9", next.getStringExtra("productId"));
        assertEquals("2,2", next.getStringExtra("productCount"));
    }

    /** A product out of stock on the server is listed disabled and left out of the total; deleting it leaves the in-stock row working; nothing selected refuses checkout. */
    @Test
    public void cartOutOfStock() {
        loginAs("13800000001");
        addToCart("1", 1);
        addToCart("9", 1);
        // Stock 0 on server record 0 marks row 0 out of stock: its quantity note shows, its
        // checkbox is disabled, and the 159.00 total counts only the other row.
        server.data().getJSONArray("products").getJSONObject(0).put("stock_quantity", 0);
        View root = cartTab(start(ActivityMainShop.class)).getView();
        waitUntil(() -> text(root, R.id.tvTotal).equals("合计：¥159.00"));
        RecyclerView rv = root.findViewById(R.id.rv_cart);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_quantity).getVisibility());
        assertFalse(row(rv, 0).findViewById(R.id.cbSelect).isEnabled());
        row(rv, 0).findViewById(R.id.iv_del).performClick();
        idle();
        // After the delete, row 0 is the former row 1, now in stock and fully enabled.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.tv_quantity).getVisibility());
        assertTrue(row(rv, 0).findViewById(R.id.cbSelect).isEnabled() && row(rv, 0).findViewById(R.id.ivPlus).isEnabled());
        row(rv, 0).findViewById(R.id.ivPlus).performClick();
        assertEquals("合计：¥318.00", text(root, R.id.tvTotal));
        // The remaining row is selected at this point, so select-all turns it off and checkout is
        // refused with a toast.
        root.findViewById(R.id.cbSelectAll).performClick();
        root.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请选择结算产品", ShadowToast.getTextOfLatestToast());
    }

    /** Checkout is refused with its message and opens ActvityCompleteInfo without payout info, and without an address. */
    @Test
    public void checkoutRefused() {
        loginAs("13800000002");
        addToCart("1", 1);
        ActivityMainShop main = start(ActivityMainShop.class);
        cartTab(main).getView().findViewById(R.id.btnSubmit).performClick();
        // The same message and redirect are expected for both causes: missing payout info here,
        // and below an account whose addresses were all removed on the server.
        assertEquals("请完善信息后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(ActvityCompleteInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000001");
        addToCart("1", 1);
        server.data().getJSONArray("addresses").clear();
        main = start(ActivityMainShop.class);
        View root = cartTab(main).getView();
        waitRequests();
        root.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请完善信息后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(ActvityCompleteInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Complete info: payout fields and a first address through the city picker, saved to the server and the stored user. */
    @Test
    public void completeInfoJob() {
        loginAs("13800000002");
        ActvityCompleteInfo a = start(ActvityCompleteInfo.class);
        // The form opens with a loading dialog; fields are typed only after it has closed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(a, R.id.ali_account, "li@example.com");
        type(a, R.id.bank_user, "李雷");
        type(a, R.id.bank_name, "招商银行");
        type(a, R.id.bank_no, "622202020000123");
        type(a, R.id.et_name, "李雷");
        type(a, R.id.et_phone, "13800000002");
        type(a, R.id.et_address, "长安街1号");
        a.findViewById(R.id.tvCommit).performClick();
        // A 15-digit card number is rejected with the 16-to-19-digit message, and the 19-digit
        // number typed next passes.
        assertEquals("银行卡号在16到19位", ShadowToast.getTextOfLatestToast());
        type(a, R.id.bank_no, "6222020200001234567");
        a.findViewById(R.id.et_select).performClick();
        // Accepting the city picker's default choice fills et_select with the first province, city
        // and district.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("北京市-北京市-东城区", text(a, R.id.et_select));
        a.findViewById(R.id.tvCommit).performClick();
        waitUntil(a::isFinishing);
        JSONObject u = user("13800000002");
        // The payout fields are saved on the server's user record, joined with | so one assertion
        // compares them all.
        assertEquals("li@example.com|李雷|招商银行|6222020200001234567", u.getString("alipay_name") + "|" + u.getString("account_name")
                + "|" + u.getString("bank_account") + "|" + u.getString("card_no"));
        // Index 5 is the address this save appended after the five existing ones; it belongs to
        // user id 2 and carries the picked area.
        JSONObject address = server.data().getJSONArray("addresses").getJSONObject(5);
        assertEquals("2|1|北京市-北京市-东城区|长安街1号", address.getString("userid") + "|" + address.getString("status")
                + "|" + address.getString("area") + "|" + address.getString("address"));
        // The locally stored user is updated as well.
        assertEquals("6222020200001234567", ResultUtils.GetUserInfo(a).getCard_no());
    }

    /** With a default address the form shows it and saving sends only the payout info; a failed save hides the loading dialog and can be sent again. */
    @Test
    public void completeInfoKeepsDefaultAddress() {
        loginAs("13800000001");
        ActvityCompleteInfo a = start(ActvityCompleteInfo.class);
        // The default address is loaded into the form, and saving leaves the server's address
        // count at 5, so only the payout info is sent.
        waitUntil(() -> text(a, R.id.et_select).length() > 0);
        assertEquals("王小明|广东省-深圳市-南山区", text(a, R.id.et_name) + "|" + text(a, R.id.et_select));
        type(a, R.id.bank_no, "6222020200009999");
        // Port 1 on the local host makes the save fail. The test checks the error toast, a closed
        // loading dialog and an open screen, then restores the server address and the same button
        // sends again.
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        a.findViewById(R.id.tvCommit).performClick();
        waitRequests();
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        System.setProperty("qlgshop.server", server.baseUrl());
        a.findViewById(R.id.tvCommit).performClick();
        waitUntil(a::isFinishing);
        assertEquals("6222020200009999", user("13800000001").getString("card_no"));
        assertEquals(5, server.data().getJSONArray("addresses").size());
    }

    /** Confirm order: chosen rows, default or picked address, server express fee, message; placing it opens the unpaid order. */
    @Test
    public void confirmOrderJob() {
        loginAs("13800000001");
        addToCart("1", 1);
        addToCart("10", 2);
        addToCart("9", 1);
        // Address record 1 is moved to another region so that picking it changes the express fee.
        server.data().getJSONArray("addresses").getJSONObject(1).put("area", "新疆维吾尔自治区-乌鲁木齐市-天山区");
        Intent intent = new Intent(QlgShopApplication.getContext(), ActivityOrderConfirm.class)
                .putExtra("productId", "1,10").putExtra("productCount", "1,2");
        ActivityOrderConfirm a = start(ActivityOrderConfirm.class, intent);
        waitUntil(() -> text(a, R.id.tv_youfei).equals("¥12.00"));
        // With a 12.00 fee the payable is 130.80, so the two chosen rows cost 118.80; product 9 is
        // in the cart but not in the intent, so it is not listed.
        assertEquals("收货人：王小明|收货地址：广东省-深圳市-南山区 科技园南路88号创业大厦1201|实付款：¥130.80",
                text(a, R.id.tv_shouhuo_name) + "|" + text(a, R.id.tv_shouhuo_address) + "|" + text(a, R.id.tv_money));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_product)).getAdapter().getItemCount());
        a.findViewById(R.id.tv_shouhuo_address).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("address", false));
        // The picker intent is started here, and tapping row 1 sends the choice back and finishes
        // the manager.
        ActivityAddressManager manager = start(ActivityAddressManager.class, pick);
        waitUntil(() -> ((RecyclerView) manager.findViewById(R.id.rv_junior)).getAdapter().getItemCount() == 3);
        row(manager.findViewById(R.id.rv_junior), 1).performClick();
        assertTrue(manager.isFinishing());
        // The new fee of 19.00 raises the payable to 118.80 + 19.00 = 137.80.
        waitUntil(() -> text(a, R.id.tv_youfei).equals("¥19.00"));
        assertEquals("实付款：¥137.80", text(a, R.id.tv_money));
        type(a, R.id.et_liuyan, "请尽快发货");
        a.findViewById(R.id.tv_commit).performClick();
        waitUntil(a::isFinishing);
        // The new order is the tenth on the server (index 9), id 110, with the picked address,
        // status 1, the message and the total.
        JSONObject order = server.data().getJSONArray("orders").getJSONObject(9);
        assertEquals("110|建国路1号国贸大厦A座8层|1|请尽快发货|137.8", order.getString("id") + "|" + order.getString("address") + "|"
                + order.getIntValue("status") + "|" + order.getString("message") + "|" + order.getFloatValue("order_amount"));
        // Only the ordered products leave the local cart; product 9 stays.
        List<CartBean> left = cart().loadAll();
        assertEquals(1, left.size());
        assertEquals(9, left.get(0).getProductId());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityOrderUnpayDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("110", next.getStringExtra("orderId"));
    }

    /** Placing an order the server refuses (stock gone) shows its message and keeps the screen and the cart; a refused fee keeps the fee; no address asks for one. */
    @Test
    public void placeOrderRefused() {
        loginAs("13800000001");
        addToCart("1", 1);
        // Stock is set to 0 after adding, so the server refuses the order with the product name
        // and a stock message.
        server.data().getJSONArray("products").getJSONObject(0).put("stock_quantity", 0);
        ActivityOrderConfirm a = start(ActivityOrderConfirm.class, new Intent(QlgShopApplication.getContext(), ActivityOrderConfirm.class)
                .putExtra("productId", "1").putExtra("productCount", "1"));
        waitUntil(() -> text(a, R.id.tv_youfei).length() > 0);
        a.findViewById(R.id.tv_commit).performClick();
        waitUntil(() -> "玻尿酸补水保湿面膜 10片装 库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(1, cart().count());
        // Still the nine orders the server started with.
        assertEquals(9, server.data().getJSONArray("orders").size());

        String fee = text(a, R.id.tv_youfei);
        // Changing the stored token makes the fee request after the address event fail, so the
        // displayed fee must stay as it was.
        user("13800000001").put("accesstoken", "signed in elsewhere");
        AddressBean.ResultBean picked = new AddressBean.ResultBean();
        picked.setId("2");
        // Posting a picked address on EventBus triggers the fee request for it.
        EventBus.getDefault().post(picked);
        waitRequests();
        assertEquals(fee, text(a, R.id.tv_youfei));

        // This account is set up with no address, so placing the order asks for one.
        loginAs("13800000002");
        addToCart("1", 1);
        ActivityOrderConfirm b = start(ActivityOrderConfirm.class, new Intent(QlgShopApplication.getContext(), ActivityOrderConfirm.class)
                .putExtra("productId", "1").putExtra("productCount", "1"));
        waitRequests();
        b.findViewById(R.id.tv_commit).performClick();
        waitRequests();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
    }
}
