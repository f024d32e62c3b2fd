/*
 * Robolectric tests of the login flow against the test server that ShopTestBase provides. Each
 * test drives ActivityLogin's views, waits for a toast or dialog, and then checks the stored user
 * info, the "isLogin" preference and the Intents the app started. The helper expired() polls the
 * shown dialogs for the session-expired AlertDialog. The helper started() consumes the
 * application's queue of started activities, so calls to it must follow the order in which
 * activities were started.
 */
package com.belrotec.qlgshop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrotec.qlgshop.activity.ActivityLogin;
import com.belrotec.qlgshop.activity.ActvityCompleteInfo;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.services.LoginAction;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.common.PreferencesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ShopTestBase {

    /**
     * The asserts expect this phone's access token in the server data to be "demo-token-" followed
     * by the number.
     */
    private static final String DEMO = "13800000001";

    /** Code by SMS, login: user and isLogin stored, main shell with five tabs; a restart logs in automatically. */
    @Test
    public void smsLoginOpensMainShellAndAutoLogsInNextTime() {
        ActivityLogin login = start(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.etUserPhone)).setText(DEMO);
        // The code request answers later, so the test waits for its toast before reading the code
        // the server recorded for DEMO.
        login.findViewById(R.id.tvGetCode).performClick();
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.etUserCode)).setText(server.smsCode(DEMO));
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login finishes the login screen, so the test waits for that rather than for
        // a toast.
        waitUntil(login::isFinishing);

        RegisterBean.ResultBean stored = ResultUtils.GetUserInfo(login);
        assertEquals("demo-token-13800000001", stored.getAccesstoken());
        assertTrue(PreferencesManager.getInstance(login).get("isLogin", false));
        // started() discards queued intents until it finds the main shell, and start() then builds
        // the shell from that Intent so its extras apply.
        Intent next = started(ActivityMainShop.class);
        ActivityMainShop shell = start(ActivityMainShop.class, next);
        FragmentTabHost tabs = shell.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // Position 4 is the fifth and last tab.
        assertEquals("我的", text(tabs.getTabWidget().getChildTabViewAt(4), R.id.textview));

        // With a user and isLogin already stored, a second login screen finishes at once and
        // starts the main shell with autoLogin set to true.
        ActivityLogin again = start(ActivityLogin.class);
        assertTrue(again.isFinishing());
        assertTrue(started(ActivityMainShop.class).getBooleanExtra("autoLogin", false));
    }

    /** A request answered 1006 (token replaced elsewhere) logs out; after the dialog the login screen returns. */
    @Test
    public void expiredSessionReturnsToLogin() {
        loginAs(DEMO);
        // Changing the token on the server leaves the app holding a stale token, so its next
        // request is refused as the Javadoc describes.
        user(DEMO).put("accesstoken", "token-of-another-device");
        // This login screen auto-logs in, and the main shell is built from the Intent that it
        // started.
        start(ActivityLogin.class);
        ActivityMainShop shell = start(ActivityMainShop.class, started(ActivityMainShop.class));
        waitUntil(() -> expired() != null);
        // The default of true makes a missing key fail the check, so only a stored false passes.
        assertFalse(PreferencesManager.getInstance(shell).get("isLogin", true));
        View ok = null;
        // The OK button is found by its text among the dialog's touchable views. If several match,
        // the last one is used.
        for (View v : expired().getWindow().getDecorView().getTouchables()) if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) ok = v;
        ok.performClick();
        assertTrue(shell.isFinishing());
        Intent back = started(ActivityLogin.class);
        // The return to the login screen must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityLogin login = start(ActivityLogin.class, back);
        assertFalse(login.isFinishing());
        // After the logout, the phone field is still prefilled with the last user's number.
        assertEquals(DEMO, text(login, R.id.etUserPhone));
    }

    /** A screen that checks its reply without a context (ActvityCompleteInfo's addresses) shows the same dialog. */
    @Test
    public void expiredSessionWithoutContextShowsDialog() {
        loginAs(DEMO);
        user(DEMO).put("accesstoken", "token-of-another-device");
        start(ActvityCompleteInfo.class);
        waitUntil(() -> expired() != null);
        // The application context is used here because this test holds no activity reference.
        assertFalse(PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).get("isLogin", true));
    }

    /**
     * Returns the first AlertDialog that is still showing and whose message equals the expired
     * text, or null. Tests poll it through waitUntil until it is non-null.
     */
    private static AlertDialog expired() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && "登录失效，请重新登录".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * Takes intents off the application's started-activity queue, dropping any for other classes,
     * and throws AssertionError once the queue is empty. Each start is therefore found at most
     * once.
     */
    private static Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** An unknown phone gets the dialog_login_unuser dialog: first OK explains, second OK closes it. */
    @Test
    public void unknownPhoneShowsNotRegisteredDialog() {
        ActivityLogin login = start(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.etUserPhone)).setText("13900000000");
        login.findViewById(R.id.tvGetCode).performClick();
        // Both the code recorded for this number and the toast must be present before the test
        // continues.
        waitUntil(() -> server.smsCode("13900000000") != null && "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.etUserCode)).setText(server.smsCode("13900000000"));
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tv_tishi) != null));

        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_tishi) != null).findFirst().get();
        assertEquals("该手机号尚未注册", text(dialog.getWindow().getDecorView(), R.id.tv_tishi));
        // The first OK click replaces the message with R.string.tishi and keeps the dialog open.
        // Only the second click closes it.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(login.getString(R.string.tishi), text(dialog.getWindow().getDecorView(), R.id.tv_tishi));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
    }

    /**
     * Phone and code checks: empty, wrong format, empty code; the server refuses a wrong code, and a
     * login without an answer says so. The reply of sendsms does not carry the code; the code from
     * the SMS logs in on a login screen opened anew.
     */
    @Test
    public void phoneAndCodeChecksShowTheirMessages() {
        ActivityLogin login = start(ActivityLogin.class);
        EditText phone = login.findViewById(R.id.etUserPhone);
        EditText code = login.findViewById(R.id.etUserCode);
        login.findViewById(R.id.tvGetCode).performClick();
        // Local checks run before any request, so these toasts appear synchronously and need no
        // waiting.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        phone.setText("12800000001");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        phone.setText(DEMO);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tvGetCode).performClick();
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String sent = server.smsCode(DEMO);
        // Picks a code that surely differs from the sent one: if "000000" was sent it uses
        // "111111", otherwise "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login leaves no user info stored.
        assertNull(ResultUtils.GetUserInfo(QlgShopApplication.getContext()));
        // Pointing the server property at port 1 on the loopback address makes the next login fail
        // to connect. The property is restored right after the failure toast.
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> "数据错误".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("qlgshop.server", server.baseUrl());

        // Calls LoginAction synchronously to inspect the raw sendsms reply, which must not contain
        // the code that was sent.
        String reply = String.valueOf(new LoginAction(login).getSmsCode(DEMO).getResult());
        assertFalse(reply.contains(server.smsCode(DEMO)));
        // A fresh login screen, given the same code, still logs in.
        ActivityLogin again = start(ActivityLogin.class);
        ((EditText) again.findViewById(R.id.etUserPhone)).setText(DEMO);
        ((EditText) again.findViewById(R.id.etUserCode)).setText(server.smsCode(DEMO));
        again.findViewById(R.id.btnLogin).performClick();
        waitUntil(again::isFinishing);
        assertEquals("demo-token-13800000001", ResultUtils.GetUserInfo(again).getAccesstoken());
    }
}
