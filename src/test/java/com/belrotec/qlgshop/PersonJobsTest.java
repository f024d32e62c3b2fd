/*
 * Robolectric tests that drive the person tab of the main shell and the screens it opens (profile
 * fields, avatar, addresses, feedback, settings and logout) against the test server that
 * ShopTestBase provides. Each test logs in with loginAs, starts or follows activities with the
 * helpers below, acts on views, then checks the server's data through server.data() or user(...)
 * and the locally stored user through ResultUtils.GetUserInfo. Asynchronous work is awaited with
 * idle, waitUntil and waitRequests. Several tests make requests fail by pointing the
 * qlgshop.server system property at port 1 on loopback, then set it back to server.baseUrl().
 */
package com.belrotec.qlgshop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrotec.qlgshop.activity.*;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.utils.BitmapUtils;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.common.PreferencesManager;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PersonJobsTest extends ShopTestBase {

    /**
     * Starts the main shell and switches its tab host to index 4. It returns only once the
     * service-time text is longer than five characters and the points text is non-empty, so
     * callers read values that have been filled in.
     */
    private ActivityMainShop openPersonTab() {
        ActivityMainShop main = start(ActivityMainShop.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Runs the main-looper work queued by the tab switch before polling begins.
        idle();
        waitUntil(() -> text(main, R.id.tv_time).length() > 5 && text(main, R.id.tv_yongjing).length() > 0);
        return main;
    }

    /**
     * Consumes the next intent started from `from`, asserts that it targets cls and starts that
     * activity with it. If nothing was started, the intent is null and getComponent throws.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /**
     * Scrolls to pos, then forces a measure and layout at a fixed 480x800 so the holder for pos is
     * bound before the lookup. findViewHolderForAdapterPosition returns null for an unbound
     * position, and itemView would then throw. The method is static so other test classes can
     * share it.
     */
    static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.rv_junior);
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Counts adapter items, not laid-out children, so rows that are off screen are included.
     */
    static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.rv_junior)).getAdapter().getItemCount();
    }

    /**
     * Linear search of the server's addresses by string id. It returns null when nothing matches,
     * and the delete check relies on that null.
     */
    private JSONObject address(String id) {
        for (Object o : server.data().getJSONArray("addresses")) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Person tab: header, points and service line from the server; entries open their screens; network-up refreshes. */
    @Test
    public void personTab() throws Exception {
        loginAs("13800000001");
        ActivityMainShop main = openPersonTab();
        assertEquals("小王", text(main, R.id.tvNick));
        assertEquals("350", text(main, R.id.tv_yongjing));
        assertEquals("客服电话：400-800-1688", text(main, R.id.tv_kefu));
        assertEquals("服务时间：周一至周日 9:00-21:00", text(main, R.id.tv_time));
        // ids and screens are parallel arrays: clicking ids[i] must start screens[i].
        int[] ids = {R.id.sdvUserPhoto, R.id.iv_setting, R.id.rl_qianbao, R.id.rl_xiaji, R.id.rl_all_order,
                R.id.rl_favorite, R.id.rl_mingpian, R.id.rl_share};
        Class<?>[] screens = {ActivityPersonCenter.class, ActivitySetting.class, ActivityBrokerage.class, ActivityJunior.class,
                ActivityOrderAll.class, ActivityFavorite.class, ActivityMingPian.class, ActivityShare.class};
        for (int i = 0; i < ids.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the activity started by its own click.
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Changes the server data first, so that a refresh can be told apart from the values
        // already shown.
        user("13800000001").put("mypoint", 420);
        server.data().put("service_phone", "400-999-0000");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast must not reload anything; the next
        // assertion expects the old service phone still shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        waitRequests();
        assertEquals("客服电话：400-800-1688", text(main, R.id.tv_kefu));
        // A connected Wi-Fi network makes the same broadcast reload, which picks up the new phone
        // and points.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        waitRequests();
        assertEquals("客服电话：400-999-0000", text(main, R.id.tv_kefu));
        assertEquals("420", text(main, R.id.tv_yongjing));
    }

    /** Profile: nickname, WeChat, Alipay, sex and bank card edited and saved on the server, in the stored user and on both screens. */
    @Test
    public void profileFields() {
        loginAs("13800000001");
        ActivityMainShop main = openPersonTab();
        main.findViewById(R.id.sdvUserPhoto).performClick();
        ActivityPersonCenter pc = next(main, ActivityPersonCenter.class);
        assertEquals("13800000001", text(pc, R.id.tv_mobile));

        // Four parallel arrays: index i gives the row that opens the editor, the profile view that
        // shows the value, the server key, and the title that prefixes the empty-field toast.
        int[] rows = {R.id.rl_nick, R.id.rl_weixin, R.id.rl_alipay};
        int[] shown = {R.id.tv_nick, R.id.tv_wx, R.id.tv_alipay};
        String[] keys = {"nick_name", "wx_name", "alipay_name"};
        String[] titles = {"昵称", "微信号", "支付宝帐号"};
        for (int i = 0; i < rows.length; i++) {
            pc.findViewById(rows[i]).performClick();
            ActivityNormal normal = next(pc, ActivityNormal.class);
            EditText et = normal.findViewById(R.id.textView2);
            // The editor is prefilled with the server's current value.
            assertEquals(user("13800000001").getString(keys[i]), et.getText().toString());
            et.setText("");
            normal.findViewById(R.id.tvCommit).performClick();
            assertEquals(titles[i] + "不能为空", ShadowToast.getTextOfLatestToast());
            // The surrounding spaces are trimmed before saving: " new1 " is stored and shown as
            // "new1".
            et.setText(" new" + i + " ");
            normal.findViewById(R.id.tvCommit).performClick();
            // Saving is asynchronous; the editor finishing marks a completed save whose result has
            // reached the profile screen.
            waitUntil(normal::isFinishing);
            assertEquals("new" + i, user("13800000001").getString(keys[i]));
            assertEquals("new" + i, text(pc, shown[i]));
        }
        // The nickname saved at i = 0 also reaches the main shell's header, which stayed alive
        // behind the profile screen.
        assertEquals("new0", text(main, R.id.tvNick));

        pc.findViewById(R.id.rl_sex).performClick();
        ActivitySex sex = next(pc, ActivitySex.class);
        sex.findViewById(R.id.rl_woman).performClick();
        waitUntil(sex::isFinishing);
        assertEquals("女", user("13800000001").getString("sex"));
        assertEquals("女", text(pc, R.id.tv_sex));

        pc.findViewById(R.id.rl_bank).performClick();
        ActivityEditBank bank = next(pc, ActivityEditBank.class);
        // The bank form is checked in the order name, bank, number, so fixing one field reveals
        // the next message.
        EditText name = bank.findViewById(R.id.bank_user), bankName = bank.findViewById(R.id.bank_name), no = bank.findViewById(R.id.bank_no);
        assertEquals(user("13800000001").getString("card_no"), no.getText().toString());
        name.setText("");
        bank.findViewById(R.id.tvCommit).performClick();
        assertEquals("开户名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("王五");
        bankName.setText("");
        bank.findViewById(R.id.tvCommit).performClick();
        assertEquals("开户银行不能为空", ShadowToast.getTextOfLatestToast());
        bankName.setText("工商银行");
        no.setText("");
        bank.findViewById(R.id.tvCommit).performClick();
        assertEquals("银行卡帐号不能为空", ShadowToast.getTextOfLatestToast());
        // A 15-digit number fails the 16-to-19 length rule; the 16-digit number that follows
        // passes.
        no.setText("622202123456789");
        bank.findViewById(R.id.tvCommit).performClick();
        assertEquals("银行卡帐号在16位到19位", ShadowToast.getTextOfLatestToast());
        no.setText("6222021234567890");
        bank.findViewById(R.id.tvCommit).performClick();
        waitUntil(bank::isFinishing);
        assertEquals("6222021234567890", user("13800000001").getString("card_no"));
        assertEquals("工商银行", user("13800000001").getString("bank_account"));
        assertEquals("6222021234567890", text(pc, R.id.tv_bank));
        // The stored user gets the account name from this form and still holds wx_name from loop
        // index 1, so the bank save leaves the other fields in place.
        assertEquals("王五", ResultUtils.GetUserInfo(pc).getAccount_name());
        assertEquals("new1", ResultUtils.GetUserInfo(pc).getWx_name());
    }

    /** Profile: a new avatar from the camera, then from the gallery, is uploaded and stored. */
    @Test
    public void profileAvatar() throws Exception {
        loginAs("13800000001");
        ActivityPersonCenter pc = start(ActivityPersonCenter.class);
        pc.findViewById(R.id.sdvUserPhoto).performClick();
        // popupWindow is private and is read by reflection.
        PopupWindow pop = (PopupWindow) field(pc, "popupWindow");
        assertTrue(pop.isShowing());
        // The window is dimmed to alpha 0.5 while the popup shows and is restored to 1 once a
        // choice closes it.
        assertEquals(0.5f, pc.getWindow().getAttributes().alpha, 0f);
        pop.getContentView().findViewById(R.id.btn_camera).performClick();
        assertFalse(pop.isShowing());
        assertEquals(1f, pc.getWindow().getAttributes().alpha, 0f);
        Intent camera = shadowOf(pc).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40x40 bitmap returned in the "data" extra, as a camera capture result.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shadowOf(pc).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload counts as done once the server's avatar path starts with /img/upload/. The
        // local copy only has to end with that path.
        waitUntil(() -> user("13800000001").getString("avatar").startsWith("/img/upload/"));
        String first = user("13800000001").getString("avatar");
        waitUntil(() -> ResultUtils.GetUserInfo(pc).getAvatar().endsWith(first));

        pc.findViewById(R.id.sdvUserPhoto).performClick();
        ((PopupWindow) field(pc, "popupWindow")).getContentView().findViewById(R.id.btn_photo).performClick();
        Intent pick = shadowOf(pc).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Gallery route: the bitmap is written to a file through BitmapUtils, and that file's Uri
        // is returned as the picked data.
        File file = new File(BitmapUtils.saveBitmap(pc, photo));
        shadowOf(pc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The second upload must give a path different from the first.
        waitUntil(() -> !user("13800000001").getString("avatar").equals(first));
        waitUntil(() -> ResultUtils.GetUserInfo(pc).getAvatar().endsWith(user("13800000001").getString("avatar")));
        assertEquals(1f, pc.getWindow().getAttributes().alpha, 0f);
    }

    /** Stands in for analytics in one test, keeping the events the app sends. */
    @Implements(MobclickAgent.class)
    public static class ShadowAnalytics {
        /**
         * Static so the test can read what the static onEvent recorded; the test expects exactly
         * one entry.
         */
        static final List<Map<String, String>> events = new ArrayList<>();

        /**
         * Replaces MobclickAgent.onEvent and keeps only the attribute map; context and id are
         * dropped.
         */
        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> map) {
            events.add(map);
        }
    }

    /**
     * Profile: a change the server never answers keeps the editor open and the stored user as it
     * was; an unreadable answer sends analytics no token or account data.
     */
    @Test
    @Config(shadows = ShadowAnalytics.class, instrumentedPackages = "com.umeng.analytics")
    public void profileSaveUnanswered() {
        loginAs("13800000001");
        // Starts the editor directly with the extras the profile screen passes: title, current
        // value and request type.
        Intent intent = new Intent(QlgShopApplication.getContext(), ActivityNormal.class).putExtra("TITLE", "昵称")
                .putExtra("VALUE", "小王").putExtra("TYPE", ActivityPersonCenter.REQUEST_NICK);
        ActivityNormal normal = start(ActivityNormal.class, intent);
        // Set after the editor has started, so the commit's request goes to port 1 on loopback,
        // where the connection fails.
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        ((EditText) normal.findViewById(R.id.textView2)).setText("大王");
        normal.findViewById(R.id.tvCommit).performClick();
        // A failed save ends in this toast. The editor stays open, its loading dialog is dismissed
        // and the stored nickname is unchanged.
        waitUntil(() -> "数据错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(normal.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("小王", ResultUtils.GetUserInfo(normal).getNick_name());

        // This path on the test server gives the answer that the app cannot read, which leads to
        // one analytics event.
        System.setProperty("qlgshop.server", server.baseUrl() + "/download");
        normal.findViewById(R.id.tvCommit).performClick();
        waitUntil(() -> ShadowAnalytics.events.size() == 1);
        String sent = ShadowAnalytics.events.get(0).toString();
        // The event must carry the key names, while the loop below checks that none of the stored
        // token, card number or bank account values appear in it.
        assertTrue(sent, sent.contains("accesstoken") && sent.contains("card_no"));
        RegisterBean.ResultBean u = ResultUtils.GetUserInfo(normal);
        for (String secret : new String[]{u.getAccesstoken(), u.getCard_no(), u.getBank_account()}) {
            assertFalse(sent, sent.contains(secret));
        }
    }

    /** Addresses: list, add with the city picker, edit and make default, delete; the manager reloads on return. */
    @Test
    public void addresses() {
        loginAs("13800000001");
        ActivityPersonCenter pc = start(ActivityPersonCenter.class);
        pc.findViewById(R.id.rl_address).performClick();
        // Built with ActivityController rather than start, so the test can pause and resume the
        // manager itself, as when leaving for the editor and coming back. The resume makes the
        // list reload.
        ActivityController<ActivityAddressManager> ctl = Robolectric.buildActivity(ActivityAddressManager.class,
                shadowOf(pc).getNextStartedActivity()).setup();
        ActivityAddressManager mgr = ctl.get();
        waitUntil(() -> rows(mgr) == 3);
        assertEquals("王小明", text(row(mgr, 0), R.id.tv_name));
        assertEquals("广东省-深圳市-南山区 科技园南路88号创业大厦1201", text(row(mgr, 0), R.id.tv_address));

        // The added address lands at index 2 and the count goes from 3 to 4, so the last row comes
        // after the addresses; clicking it opens an empty form.
        row(mgr, 2).performClick();
        ctl.pause();
        ActivityEditAddress add = next(mgr, ActivityEditAddress.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13912345678");
        add.findViewById(R.id.et_select).performClick();
        // Accepting the city picker's initial selection fills the field with the hyphen-joined
        // area asserted below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("北京市-北京市-东城区", text(add, R.id.et_select));
        ((EditText) add.findViewById(R.id.et_address)).setText("东四大街1号");
        add.findViewById(R.id.tvCommit).performClick();
        waitUntil(add::isFinishing);
        JSONArray all = server.data().getJSONArray("addresses");
        JSONObject added = all.getJSONObject(all.size() - 1);
        assertEquals("张三", added.getString("consignee"));
        // userid "1" is the logged-in user. status 0 means not default, because the checkbox was
        // left unchecked.
        assertEquals("1", added.getString("userid"));
        assertEquals("北京市-北京市-东城区", added.getString("area"));
        assertEquals(0, added.getIntValue("status"));
        ctl.resume();
        waitUntil(() -> rows(mgr) == 4);
        assertEquals("张三", text(row(mgr, 2), R.id.tv_name));

        // The edit icon on row 1 opens the address whose id is "2", as the server checks below
        // show.
        row(mgr, 1).findViewById(R.id.iv_xiugai).performClick();
        ctl.pause();
        ActivityEditAddress edit = next(mgr, ActivityEditAddress.class);
        assertEquals("建国路1号国贸大厦A座8层", text(edit, R.id.et_address));
        CheckBox def = edit.findViewById(R.id.cb_default);
        assertFalse(def.isChecked());
        def.setChecked(true);
        ((EditText) edit.findViewById(R.id.et_address)).setText("建国路2号");
        edit.findViewById(R.id.tvCommit).performClick();
        waitUntil(edit::isFinishing);
        // Making address "2" the default clears the default flag on address "1".
        assertEquals(1, address("2").getIntValue("status"));
        assertEquals("建国路2号", address("2").getString("address"));
        assertEquals(0, address("1").getIntValue("status"));
        ctl.resume();
        waitUntil(() -> text(row(mgr, 1), R.id.tv_address).endsWith("建国路2号"));

        // Deleting happens in place with no other screen started. The count drops from 4 to 3, and
        // the former row 1 moves up to index 0.
        row(mgr, 0).findViewById(R.id.iv_del).performClick();
        waitUntil(() -> rows(mgr) == 3);
        assertNull(address("1"));
        assertEquals("北京市-北京市-朝阳区 建国路2号", text(row(mgr, 0), R.id.tv_address));
    }

    /** Pick mode: a row of the manager (and of ActivityAddress, also after a failed reload) goes back to the order being confirmed. */
    @Test
    public void pickAddressForOrder() {
        loginAs("13800000001");
        Intent intent = new Intent(QlgShopApplication.getContext(), ActivityOrderConfirm.class)
                .putExtra("productId", "1").putExtra("productCount", "1");
        ActivityOrderConfirm order = start(ActivityOrderConfirm.class, intent);
        // The order screen loads the default address on its own.
        waitUntil(() -> text(order, R.id.tv_shouhuo_address).contains("南山区"));
        order.findViewById(R.id.tv_shouhuo_address).performClick();
        ActivityAddressManager mgr = next(order, ActivityAddressManager.class);
        waitUntil(() -> rows(mgr) == 3);
        // In pick mode, a tap finishes the manager at once and hands the chosen address to the
        // order screen.
        row(mgr, 1).performClick();
        assertTrue(mgr.isFinishing());
        waitUntil(() -> text(order, R.id.tv_shouhuo_address).contains("朝阳区"));

        ActivityAddress picker = start(ActivityAddress.class);
        // This list counts 2 rows, one fewer than the manager showed for the same user.
        waitUntil(() -> rows(picker) == 2);
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        // Pulls to refresh while the server is unreachable. The rows asserted afterwards are the
        // ones loaded before.
        WalletJobsTest.pullDown(picker);
        waitRequests();
        // Restored before the row tap, so later requests reach the test server again.
        System.setProperty("qlgshop.server", server.baseUrl());
        assertEquals("广东省-深圳市-南山区 科技园南路88号创业大厦1201", text(row(picker, 0), R.id.tv_address));
        row(picker, 0).performClick();
        assertTrue(picker.isFinishing());
        waitUntil(() -> text(order, R.id.tv_shouhuo_address).contains("南山区"));
    }

    /** Address form: each missing or bad field shows its message and nothing is sent; a failed save, saved again, adds the address. */
    @Test
    public void addressFormChecks() {
        loginAs("13800000001");
        ActivityEditAddress add = start(ActivityEditAddress.class);
        // Each step is name, phone, area and the expected toast. Fields are checked in this order
        // and the first failure wins. "12345678901" has 11 digits but fails the format check. The
        // detail field is never filled here, so the last step fails on it.
        String[][] steps = {{"", "", "", "收货人姓名不能为空"}, {"张三", "", "", "手机号不能为空"},
                {"张三", "12345678901", "", "手机号码格式错误"}, {"张三", "13912345678", "", "地区不能为空"},
                {"张三", "13912345678", "上海市-上海市-黄浦区", "详细地址不能为空"}};
        for (String[] s : steps) {
            ((EditText) add.findViewById(R.id.et_name)).setText(s[0]);
            ((EditText) add.findViewById(R.id.et_phone)).setText(s[1]);
            ((EditText) add.findViewById(R.id.et_select)).setText(s[2]);
            add.findViewById(R.id.tvCommit).performClick();
            assertEquals(s[3], ShadowToast.getTextOfLatestToast());
        }
        idle();
        assertFalse(add.isFinishing());
        // Five addresses across all users: none of the failed checks sent a request.
        assertEquals(5, server.data().getJSONArray("addresses").size());
        ((EditText) add.findViewById(R.id.et_address)).setText("南京东路1号");
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        // A failed save keeps the form open with its input, so the later commit can resend it
        // unchanged.
        add.findViewById(R.id.tvCommit).performClick();
        waitRequests();
        assertFalse(add.isFinishing());
        System.setProperty("qlgshop.server", server.baseUrl());
        add.findViewById(R.id.tvCommit).performClick();
        waitRequests();
        assertTrue(add.isFinishing());
        // The new address is appended at index 5, after the five seeded ones.
        assertEquals("南京东路1号", server.data().getJSONArray("addresses").getJSONObject(5).getString("address"));
    }

    /** Feedback: content and phone checked, then sent, kept by the server, and the form cleared. */
    @Test
    public void feedback() {
        loginAs("13800000001");
        ActivitySetting setting = start(ActivitySetting.class);
        setting.findViewById(R.id.rl_feedback).performClick();
        ActivityFeedBack fb = next(setting, ActivityFeedBack.class);
        EditText content = fb.findViewById(R.id.et_feedback), phone = fb.findViewById(R.id.et_phone);
        // Content of one space counts as empty. "1380000000" has 10 digits and is refused.
        String[][] steps = {{" ", "", "反馈内容不能为空"}, {"发货太慢", "", "手机号不能为空"}, {"发货太慢", "1380000000", "手机号不正确"}};
        for (String[] s : steps) {
            content.setText(s[0]);
            phone.setText(s[1]);
            fb.findViewById(R.id.tv_commit).performClick();
            assertEquals(s[2], ShadowToast.getTextOfLatestToast());
        }
        phone.setText("13900000000");
        fb.findViewById(R.id.tv_commit).performClick();
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last feedback entry is the one just sent, because the server appends it.
        JSONObject kept = server.data().getJSONArray("feedback").getJSONObject(server.data().getJSONArray("feedback").size() - 1);
        assertEquals("发货太慢", kept.getString("content"));
        assertEquals("13900000000", kept.getString("mobile"));
        assertEquals("1", kept.getString("userid"));
        // Both fields are cleared after a successful send.
        assertEquals("", content.getText().toString());
        assertEquals("", phone.getText().toString());
    }

    /** Settings: version, about and agreement pages, log out back to the login screen. */
    @Test
    public void settingsAndLogout() {
        loginAs("13800000001");
        // The main shell is started so the test can check that logging out finishes it too.
        ActivityMainShop main = start(ActivityMainShop.class);
        ActivitySetting setting = start(ActivitySetting.class);
        assertEquals("当前版本v1.0.2", text(setting, R.id.tv_current_version));
        setting.findViewById(R.id.rl_version).performClick();
        assertEquals(ActivityVersion.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.rl_about).performClick();
        ActivityAbout about = next(setting, ActivityAbout.class);
        assertEquals("关于我们", text(about, R.id.tvTitle));
        assertTrue(text(about, R.id.tv_about).startsWith("QLG商城 v1.0.2"));
        setting.findViewById(R.id.rl_xieyi).performClick();
        ActivityXieYi xieyi = next(setting, ActivityXieYi.class);
        assertEquals("用户协议", text(xieyi, R.id.tvTitle));
        assertEquals(setting.getString(R.string.xieyi_text), text(xieyi, R.id.tv_xieyi));

        setting.findViewById(R.id.rl_exit).performClick();
        // Exit finishes every activity started in this test, including the main shell and the
        // about page.
        assertTrue(main.isFinishing() && setting.isFinishing() && about.isFinishing());
        // The default passed is true, so false means the flag was written explicitly.
        assertFalse(PreferencesManager.getInstance(setting).get("isLogin", true));
        ActivityLogin login = next(setting, ActivityLogin.class);
        assertFalse(login.isFinishing());
        // The login screen is prefilled with the phone of the user who logged out.
        assertEquals("13800000001", text(login, R.id.etUserPhone));
    }

    /** Review screen: its title, input and commit button show. */
    @Test
    public void reviewScreen() {
        loginAs("13800000001");
        ActivitAssessment a = start(ActivitAssessment.class);
        assertEquals("商品评价", text(a, R.id.tvTitle));
        assertEquals("提交", text(a, R.id.tvCommit));
        assertTrue(a.findViewById(R.id.tvCommit).isShown() && a.findViewById(R.id.etCommit).isShown());
    }
}
