/*
 * Tests of the personal screens built around points and sharing: favourites, share history, the
 * points wallet and withdrawal, point orders and referred users. They also cover how the lists
 * behave with the server unreachable, and snapshot sharing of the wallet and the business card.
 * Each test logs in, often adds rows to server.data() first so that a list outgrows its first page
 * of 10, then waits for rows and scrolls to the end or pulls down to drive paging and refresh.
 * Failure and retry are produced by switching the qlgshop.server property to an unreachable
 * address and back. The list screens share the rv_junior and mrl_junior view ids, which the
 * scroll, pull and spinner helpers rely on.
 */
package com.belrotec.qlgshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrotec.qlgshop.activity.*;
import com.belrotec.qlgshop.activity.qrcode.decode.DecodeUtils;
import com.belrotec.qlgshop.app.ServerUrl;
import com.belrotec.qlgshop.utils.AESUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static com.belrotec.qlgshop.PersonJobsTest.field;
import static com.belrotec.qlgshop.PersonJobsTest.row;
import static com.belrotec.qlgshop.PersonJobsTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WalletJobsTest extends ShopTestBase {

    /**
     * Takes the next started intent, checks that it targets cls, and starts that activity with the
     * same intent so its extras carry over.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /**
     * Scrolls the screen's rv_junior list far past its end to trigger load-more. The favourites,
     * shares, orders and juniors screens all use this id.
     */
    private static void scrollToEnd(Activity a) {
        row(a, 0);
        ((RecyclerView) a.findViewById(R.id.rv_junior)).scrollBy(0, 100000);
    }

    /**
     * Sends a 250-pixel downward drag (y 50 to 300, in 20 ms steps) to mrl_junior to trigger a
     * pull-to-refresh.
     */
    static void pullDown(Activity a) {
        View mrl = a.findViewById(R.id.mrl_junior);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {50, 100, 300, 300};
        for (int i = 0; i < 4; i++) mrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 100, ys[i], 0));
    }

    private static boolean spinnerShown(Activity a) {
        return spinning(a.findViewById(R.id.mrl_junior));
    }

    /**
     * Returns true if any child after the first is visible, which is taken as the refresh or load
     * spinner showing; child 0 is not checked.
     */
    static boolean spinning(ViewGroup mrl) {
        for (int i = 1; i < mrl.getChildCount(); i++) {
            if (mrl.getChildAt(i).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    /** Favourites: first page, next page on scrolling to the end, open a product, remove one; a collect change reloads page 1. */
    @Test
    public void favourites() {
        loginAs("13800000001");
        JSONArray collections = server.data().getJSONArray("collections");
        // Eight more collections of user id "1" go to the front of the server array. This gives
        // the user 11, shown as a first page of 10 and then 1 more.
        for (String id : new String[]{"1", "3", "4", "6", "7", "8", "10", "11"}) {
            collections.add(0, new JSONObject().fluentPut("userid", "1").fluentPut("articleid", id).fluentPut("add_time", "2024-01-01 10:00:00"));
        }
        ActivityFavorite fav = start(ActivityFavorite.class);
        waitUntil(() -> rows(fav) == 10);
        assertEquals("真无线蓝牙耳机", text(row(fav, 0), R.id.tvName));
        assertEquals("¥159.00", text(row(fav, 0), R.id.tvPrice));
        assertEquals("¥259.00", text(row(fav, 0), R.id.tvOldPrice));
        scrollToEnd(fav);
        waitUntil(() -> rows(fav) == 11);
        // After the last page is loaded, the load-more spinner must be gone.
        assertFalse(spinnerShown(fav));

        row(fav, 0).performClick();
        Intent detail = shadowOf(fav).getNextStartedActivity();
        assertEquals(ActivityProductDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("productId"));

        // Deleting the first row removes its collection on the server (11 down to 10), and the
        // next row moves up.
        row(fav, 0).findViewById(R.id.iv_del).performClick();
        waitUntil(() -> rows(fav) == 10);
        assertEquals("每日坚果混合装 30袋", text(row(fav, 0), R.id.tvName));
        assertEquals(10, collections.size());
        // Posting 101 on EventBus makes the screen reload page 1. The 10 remaining collections
        // fill exactly one page, so the rows stay at 10 instead of growing.
        EventBus.getDefault().post(101);
        waitRequests();
        assertEquals(10, rows(fav));
    }

    /** My shares: product, wallet and card rows, refreshed by a pull and paged on scrolling; a product share opens the product; delete one. */
    @Test
    public void shares() {
        loginAs("13800000001");
        JSONArray shares = server.data().getJSONArray("shares");
        // Ten product shares of article 8 go to the front. With the user's 3 existing shares the
        // list holds 13, of which 10 are shown at first.
        for (int i = 0; i < 10; i++) {
            shares.add(0, new JSONObject().fluentPut("id", 20 + i).fluentPut("userid", "1").fluentPut("articleid", "8")
                    .fluentPut("types", 1).fluentPut("status", 1).fluentPut("content", "/articledetails.aspx?article_id=8"));
        }
        ActivityShare share = start(ActivityShare.class);
        waitUntil(() -> rows(share) == 10);
        // The first rows are a card share, a wallet share with its price hidden, and a product
        // share showing name and price.
        assertEquals("名片分享", text(row(share, 0), R.id.tvName));
        assertEquals("钱包分享", text(row(share, 1), R.id.tvName));
        assertEquals(View.GONE, row(share, 1).findViewById(R.id.tvPrice).getVisibility());
        assertEquals("云南普洱熟茶饼 357g", text(row(share, 2), R.id.tvName));
        assertEquals("¥128.00", text(row(share, 2), R.id.tvPrice));

        // One more share of article 7 is appended on the server, and a pull reloads page 1, which
        // changes the first row.
        shares.add(new JSONObject().fluentPut("id", 40).fluentPut("userid", "1").fluentPut("articleid", "7")
                .fluentPut("types", 1).fluentPut("status", 1).fluentPut("content", "/articledetails.aspx?article_id=7"));
        pullDown(share);
        waitUntil(() -> text(row(share, 0), R.id.tvName).startsWith("全棉"));
        assertTrue(row(share, 0).findViewById(R.id.tvPrice).isShown());
        assertTrue(row(share, 3).findViewById(R.id.tvOldPrice).isShown());
        assertEquals("¥199.00", text(row(share, 0), R.id.tvPrice));
        // Scrolling to the end loads the rest: 3 + 10 + 1 = 14 rows.
        scrollToEnd(share);
        waitUntil(() -> rows(share) == 14);
        assertFalse(spinnerShown(share));

        // A wallet share opens nothing, while a product share opens the product through the
        // productId extra.
        row(share, 1).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        row(share, 3).performClick();
        assertEquals("4", shadowOf(share).getNextStartedActivity().getStringExtra("productId"));
        // Deleting a row removes the share with id 2 on the server, which leaves 13.
        row(share, 2).findViewById(R.id.iv_del).performClick();
        waitUntil(() -> shares.size() == 13);
        assertEquals(13, rows(share));
        for (Object o : shares) assertNotEquals(2, ((JSONObject) o).getIntValue("id"));
    }

    /** Wallet: total, withdrawable and frozen points; withdraw with its checks; the points are moved on the server. */
    @Test
    public void walletWithdraw() throws Exception {
        loginAs("13800000001");
        ActivityBrokerage wallet = start(ActivityBrokerage.class);
        // The wallet figures arrive in the background; the total of 350 is 200 withdrawable plus
        // 150 frozen.
        waitUntil(() -> text(wallet, R.id.tv_tixian_yongjing).equals("200积分"));
        assertEquals("350积分", text(wallet, R.id.tv_yongjing_total));
        assertEquals("150积分", text(wallet, R.id.tv_dongjie_yongjing));
        wallet.findViewById(R.id.btn_tixian).performClick();
        PopupWindow pop = (PopupWindow) field(wallet, "popupWindow");
        assertTrue(pop.isShowing());
        EditText et = pop.getContentView().findViewById(R.id.et_point);
        // Each pair is an input and the toast it must produce: empty, zero, and 201 (one more than
        // the 200 available) are all refused.
        String[][] steps = {{"", "请输入要提现的积分"}, {"0", "提现积分必须大于0"}, {"201", "提现积分超限"}};
        for (String[] step : steps) {
            et.setText(step[0]);
            pop.getContentView().findViewById(R.id.btn_withdraw).performClick();
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        // Leading zeros are dropped as the amount is typed.
        et.setText("050");
        assertEquals("50", et.getText().toString());
        pop.getContentView().findViewById(R.id.btn_withdraw).performClick();
        // A withdrawal of 50 moves it from withdrawable to frozen (200 - 50 = 150 and 150 + 50 =
        // 200). The popup closes and the window's alpha returns to 1.
        waitUntil(() -> text(wallet, R.id.tv_tixian_yongjing).equals("150积分"));
        assertEquals("提现成功，3个工作日后到账", ShadowToast.getTextOfLatestToast());
        assertFalse(pop.isShowing());
        assertEquals(1f, wallet.getWindow().getAttributes().alpha, 0f);
        assertEquals("200积分", text(wallet, R.id.tv_dongjie_yongjing));
        // The server's last withdrawal records 50 for user id "1".
        JSONObject w = server.data().getJSONArray("withdrawals").getJSONObject(server.data().getJSONArray("withdrawals").size() - 1);
        assertEquals(50, w.getIntValue("money"));
        assertEquals("1", w.getString("userid"));
    }

    /** Withdraw rules: a refusal by the server keeps the popup with its message; nothing withdrawable, or no balance answered, opens no popup. */
    @Test
    public void withdrawRefused() throws Exception {
        loginAs("13800000001");
        ActivityBrokerage wallet = start(ActivityBrokerage.class);
        waitUntil(() -> text(wallet, R.id.tv_tixian_yongjing).equals("200积分"));
        // Lowering the user's convertible points on the server after the screen shows 200 lets the
        // local check pass while the server refuses 50. The popup stays open with the server's
        // message, and nothing is recorded.
        user("13800000001").put("convertible", 10);
        wallet.findViewById(R.id.btn_tixian).performClick();
        PopupWindow pop = (PopupWindow) field(wallet, "popupWindow");
        ((EditText) pop.getContentView().findViewById(R.id.et_point)).setText("50");
        pop.getContentView().findViewById(R.id.btn_withdraw).performClick();
        waitUntil(() -> "可提现积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pop.isShowing());
        assertEquals(0, server.data().getJSONArray("withdrawals").size());

        // For the second user, who has no withdrawable points, the button only shows a toast and
        // popupWindow is never created.
        loginAs("13800000002");
        ActivityBrokerage empty = start(ActivityBrokerage.class);
        waitUntil(() -> text(empty, R.id.tv_tixian_yongjing).equals("0积分"));
        empty.findViewById(R.id.btn_tixian).performClick();
        assertEquals("没有可提现积分", ShadowToast.getTextOfLatestToast());
        assertNull(field(empty, "popupWindow"));

        // With the server unreachable, the balance load fails with its error toast, and the button
        // then treats the missing balance like zero.
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        // Toasts are cleared so that the wait below sees a toast from this screen and not an
        // earlier one.
        ShadowToast.reset();
        ActivityBrokerage offline = start(ActivityBrokerage.class);
        waitUntil(() -> "数据错误".equals(ShadowToast.getTextOfLatestToast()));
        offline.findViewById(R.id.btn_tixian).performClick();
        assertEquals("没有可提现积分", ShadowToast.getTextOfLatestToast());
        assertNull(field(offline, "popupWindow"));
    }

    /** Point orders: the orders that credited this user, with buyer, amount, points and status; a failed next page comes on the next try. */
    @Test
    public void pointOrders() {
        loginAs("13800000001");
        JSONArray all = server.data().getJSONArray("orders");
        // Ten clones of existing orders, with ids from 200 and order numbers old0 to old9, are
        // inserted at the front. This takes this user's point orders past one page of 10, to 13 in
        // all.
        for (int i = 0; i < 10; i++) all.add(0, all.getJSONObject(4 + i).clone().fluentPut("id", 200 + i).fluentPut("order_no", "old" + i));
        ActivityBrokerage wallet = start(ActivityBrokerage.class);
        wallet.findViewById(R.id.tv_yongjing_order).performClick();
        ActivityBrokerageOrder orders = next(wallet, ActivityBrokerageOrder.class);
        waitUntil(() -> rows(orders) == 10);
        View first = row(orders, 0);
        assertEquals("来自：小张", text(first, R.id.tv_from));
        assertEquals("积分：11", text(first, R.id.tv_point));
        assertEquals("¥119.00", text(first, R.id.tv_price));
        assertEquals("未确认收货", text(first, R.id.tv_order_num));
        assertTrue(text(first, R.id.tv_date_num).endsWith("202402250800000107"));
        assertEquals("来自：小李", text(row(orders, 2), R.id.tv_from));
        assertEquals("已确认收货", text(row(orders, 2), R.id.tv_order_num));
        // Against the unreachable server the next page fails and the spinner must still go away.
        // The retry after restoring the URL loads rows 11 to 13, ending with old9.
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        scrollToEnd(orders);
        waitRequests();
        assertFalse(spinnerShown(orders));
        System.setProperty("qlgshop.server", server.baseUrl());
        scrollToEnd(orders);
        waitUntil(() -> rows(orders) == 13);
        assertTrue(text(row(orders, 12), R.id.tv_date_num).endsWith("old9"));
        assertFalse(spinnerShown(orders));
    }

    /** Juniors: the users this user referred with what they spent, the next page on scrolling, also after a failed try. */
    @Test
    public void juniors() {
        loginAs("13800000001");
        // Ten users referred by user id "1" are added, so the list reaches 13: a page of 10, then
        // 3 more.
        for (int i = 0; i < 10; i++) {
            server.data().getJSONArray("users").add(new JSONObject().fluentPut("id", String.valueOf(50 + i))
                    .fluentPut("mobile", "137000000" + (10 + i)).fluentPut("nick_name", "下级" + i).fluentPut("superior", "1"));
        }
        ActivityJunior junior = start(ActivityJunior.class);
        waitUntil(() -> rows(junior) == 10);
        assertEquals("新用户", text(row(junior, 0), R.id.tvNick));
        assertEquals("消费金额：289.00", text(row(junior, 1), R.id.tv_money));
        // A failed load-more is followed by a working one once the URL is restored.
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        scrollToEnd(junior);
        waitRequests();
        System.setProperty("qlgshop.server", server.baseUrl());
        scrollToEnd(junior);
        waitUntil(() -> rows(junior) == 13);
        assertEquals("下级9", text(row(junior, 12), R.id.tvNick));
        assertFalse(spinnerShown(junior));
    }

    /** Lists whose server cannot be reached: the message shows, the loading dialog and the pull spinner go, a later pull works. */
    @Test
    public void listsWithServerUnreachable() {
        loginAs("13800000001");
        ActivityShare share = start(ActivityShare.class);
        // The shares screen loads its 3 rows while the server is still reachable.
        waitUntil(() -> rows(share) == 3);
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        // Each list screen started against the unreachable server shows its error toast and closes
        // its loading dialog.
        for (Class<? extends Activity> cls : new Class[]{ActivityJunior.class, ActivityBrokerageOrder.class}) {
            ShadowToast.reset();
            start(cls);
            waitUntil(() -> "数据错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // A failing pull shows the spinner and then hides it. After the server is restored and one
        // share is deleted there, a second pull shows 2 rows.
        pullDown(share);
        assertTrue(spinnerShown(share));
        waitUntil(() -> !spinnerShown(share));
        System.setProperty("qlgshop.server", server.baseUrl());
        server.data().getJSONArray("shares").remove(0);
        pullDown(share);
        waitUntil(() -> rows(share) == 2);
    }

    /**
     * Opens the share popup, checks that the window is dimmed to 0.5, taps a platform, and waits
     * until the server holds a fourth share and the popup is gone. The record's content is a
     * server path; the uploaded snapshot is read back from it and must decode to a picture over
     * 100 pixels in each direction.
     */
    private JSONObject shareSnapshot(Activity a, int button) throws Exception {
        a.findViewById(R.id.iv_fenxiang).performClick();
        PopupWindow pop = (PopupWindow) field(a, "popShareWindow");
        assertTrue(pop.isShowing());
        assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0f);
        JSONArray shares = server.data().getJSONArray("shares");
        pop.getContentView().findViewById(button).performClick();
        waitUntil(() -> shares.size() == 4 && !pop.isShowing());
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
        JSONObject s = shares.getJSONObject(3);
        assertEquals("1", s.getString("userid"));
        try (InputStream in = new URL(server.baseUrl() + s.getString("content")).openStream()) {
            Bitmap snapshot = BitmapFactory.decodeStream(in);
            assertTrue(snapshot.getWidth() > 100 && snapshot.getHeight() > 100);
        }
        return s;
    }

    /** Wallet: a snapshot of the wallet is shared and the server records it with the uploaded picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void walletSnapshotShare() throws Exception {
        loginAs("13800000001");
        ActivityBrokerage wallet = start(ActivityBrokerage.class);
        waitUntil(() -> text(wallet, R.id.tv_tixian_yongjing).equals("200积分"));
        // The wallet share is recorded with status 2 and types 1. Native graphics mode makes the
        // drawn snapshot a real picture.
        JSONObject s = shareSnapshot(wallet, R.id.btn_weixin);
        assertEquals(2, s.getIntValue("status"));
        assertEquals(1, s.getIntValue("types"));
    }

    /** Business card: the user's QR code from the server, the chosen background, a shared snapshot; the QR picture yields the referral code. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void businessCard() throws Exception {
        loginAs("13800000001");
        ActivityMingPian card = start(ActivityMingPian.class);
        // The nick name and phone number come from the logged-in user.
        assertEquals("小王", text(card, R.id.tv_nick));
        assertEquals("13800000001", text(card, R.id.tv_phone));
        ImageView qr = card.findViewById(R.id.iv_qrcode);
        // The QR image loads from the server in the background, so the test waits until the view
        // holds a bitmap wider than 100 pixels.
        waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 100);
        // the picture as served (the view's copy is downsampled to the view's size)
        Bitmap picture;
        try (InputStream in = new URL(server.baseUrl() + "/img/qrcode/1.png").openStream()) {
            picture = BitmapFactory.decodeStream(in);
        }
        // The served picture is decoded with ZXing. Its text is a register URL under
        // ServerUrl.DOMAIN, and the part after the last '?' must decrypt with AESUtil's key to the
        // user's referral code.
        String text = new DecodeUtils(DecodeUtils.DECODE_MODE_QRCODE).decodeWithZxing(picture);
        assertTrue(text.startsWith(ServerUrl.DOMAIN + "/register?"));
        assertEquals(user("13800000001").getString("referralcode"), AESUtil.Decrypt(text.substring(text.lastIndexOf("?") + 1), AESUtil.getKey()));
        // The background view's tag is set once loading starts, and its model field is expected to
        // be the qrcode_002 mipmap.
        waitUntil(() -> card.findViewById(R.id.sdv_bg).getTag() != null);
        assertEquals(R.mipmap.qrcode_002, field(card.findViewById(R.id.sdv_bg).getTag(), "model"));

        // The card share is recorded with status 3 and types 2.
        JSONObject s = shareSnapshot(card, R.id.btn_pyq);
        assertEquals(3, s.getIntValue("status"));
        assertEquals(2, s.getIntValue("types"));
    }
}
