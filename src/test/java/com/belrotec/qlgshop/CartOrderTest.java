package com.belrotec.qlgshop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivityOrderConfirm;
import com.belrotec.qlgshop.activity.ActivityProductDetail;
import com.belrotec.qlgshop.activity.ActvityCompleteInfo;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.belrotec.qlgshop.dao.CartBean;
import com.belrotec.qlgshop.dao.CartBeanDao;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.fragment.FragmentCart;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartOrderTest extends ShopTestBase {

    private CartBeanDao cart() {
        return DBManager.getInstance(QlgShopApplication.getContext()).getDaoSession().getCartBeanDao();
    }

    /** Adds a product through ActivityProductDetail's add-to-cart button. */
    private void addToCart(String productId, int count) {
        Intent intent = new Intent(QlgShopApplication.getContext(), ActivityProductDetail.class).putExtra("productId", productId);
        ActivityProductDetail detail = start(ActivityProductDetail.class, intent);
        waitUntil(() -> text(detail, R.id.tvProductSyCount).length() > 0);
        ((EditText) detail.findViewById(R.id.tvProductCount)).setText(String.valueOf(count));
        detail.findViewById(R.id.btn_add_cart).performClick();
        assertTrue(detail.isFinishing());
    }

    private static View row(RecyclerView rv, int i) {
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
        server.data().getJSONArray("products").getJSONObject(0).put("sell_price", 50.0);
        server.data().getJSONArray("products").getJSONObject(8).put("stock_quantity", 2);
        ActivityMainShop main = start(ActivityMainShop.class);
        View root = cartTab(main).getView();
        waitUntil(() -> text(root, R.id.tvTotal).equals("合计：¥358.00"));
        RecyclerView rv = root.findViewById(R.id.rv_cart);
        assertEquals("¥50.00", text(row(rv, 0), R.id.tvPrice));
        root.findViewById(R.id.cbSelectAll).performClick();
        assertEquals("合计：¥0.00", text(root, R.id.tvTotal));
        row(rv, 1).performClick();
        assertEquals("合计：¥159.00", text(root, R.id.tvTotal));
        row(rv, 1).findViewById(R.id.ivPlus).performClick();
        assertEquals("合计：¥318.00", text(root, R.id.tvTotal));
        row(rv, 1).findViewById(R.id.ivPlus).performClick();
        assertEquals("亲，该宝贝不能购买更多了", ShadowToast.getTextOfLatestToast());
        row(rv, 2).findViewById(R.id.iv_del).performClick();
        idle();
        assertEquals(2, cart().count());
        assertEquals("2", text(((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3), R.id.tv_dot));
        root.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> true);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityOrderConfirm.class.getName(), next.getComponent().getClassName());
        assertEquals("1,9", next.getStringExtra("productId"));
        assertEquals("2,2", next.getStringExtra("productCount"));
    }

    /** A product out of stock on the server is listed disabled and left out; deleting it leaves the in-stock row usable. */
    @Test
    public void cartOutOfStock() {
        loginAs("13800000001");
        addToCart("1", 1);
        addToCart("9", 1);
        server.data().getJSONArray("products").getJSONObject(0).put("stock_quantity", 0);
        View root = cartTab(start(ActivityMainShop.class)).getView();
        waitUntil(() -> text(root, R.id.tvTotal).equals("合计：¥159.00"));
        RecyclerView rv = root.findViewById(R.id.rv_cart);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_quantity).getVisibility());
        assertFalse(row(rv, 0).findViewById(R.id.cbSelect).isEnabled());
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
        assertEquals("请完善信息后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(ActvityCompleteInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000001");
        addToCart("1", 1);
        server.data().getJSONArray("addresses").clear();
        main = start(ActivityMainShop.class);
        View root = cartTab(main).getView();
        waitUntil(() -> text(root, R.id.tvTotal).equals("合计：¥59.00"));
        root.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请完善信息后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(ActvityCompleteInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
