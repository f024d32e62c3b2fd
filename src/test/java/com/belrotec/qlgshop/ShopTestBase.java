/*
 * Base class for the Robolectric tests. Before each test it starts a ShopServer and puts its base
 * URL into the qlgshop.server system property that the app reads. After each test it stops the
 * server and clears the app's static singletons. Tests log in through the app's own LoginAction,
 * start fully set-up screens, and wait for the app's request threads (found by thread name) while
 * the main looper runs the results those threads post. Small helpers read view text and look up
 * server users.
 */
package com.belrotec.qlgshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.bumptech.glide.Glide;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.services.LoginAction;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.common.ActivityPageManager;
import com.sd.core.common.PreferencesManager;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the shop-server stand-in on a free loopback port and points the app at it; helpers to
 * start screens, wait for their background requests and read views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected ShopServer server;

    @Before
    public void startServer() {
        // Port 0 lets the system pick a free port, and the base URL is taken from the started
        // server.
        server = ShopServer.start(0);
        // Tests later switch this property to an unreachable address and back while a screen is
        // open, so they rely on the app reading it for each request.
        System.setProperty("qlgshop.server", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("qlgshop.server");
        // singletons of this app instance must not leak into the next test's app
        reset(DBManager.class, "instance");
        reset(PreferencesManager.class, "instance");
        reset(ActivityPageManager.class, "instance");
        reset(DialogGenerate.class, "loading");
        reset(ResultUtils.class, "dialog");
        reset(EventBus.class, "defaultInstance");
        reset(Glide.class, "glide");
    }

    /**
     * Sets a static field to null by reflection. The field must be declared on that exact class,
     * otherwise NoSuchFieldException fails the teardown.
     */
    private static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Gets a code and logs in through LoginAction, and stores the user as ActivityLogin does. */
    protected RegisterBean.ResultBean loginAs(String mobile) {
        LoginAction action = new LoginAction(QlgShopApplication.getContext());
        // The SMS code is read back from the server with server.smsCode and passed to
        // loginByMobile, so no message has to be delivered.
        action.getSmsCode(mobile);
        RegisterBean bean = (RegisterBean) action.loginByMobile(mobile, server.smsCode(mobile));
        // Calling loginAs again overwrites the stored user, which is how tests switch to a second
        // user.
        PreferencesManager.getInstance(QlgShopApplication.getContext()).put(bean.getResult());
        PreferencesManager.getInstance(QlgShopApplication.getContext()).put("isLogin", true);
        return bean.getResult();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, and idle then runs the tasks
        // those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(QlgShopApplication.getContext(), cls));
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    protected void waitUntil(BooleanSupplier condition) {
        // The deadline is 30 seconds of wall-clock time, because request threads run in real time
        // while the main looper is only driven by idle.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping 20 ms lets request threads progress, and idle then runs the callbacks
                // they posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        // One more idle after the condition holds runs tasks that were posted in between.
        idle();
    }

    /** Waits until no background request runs, including those that a delivered result starts. */
    protected void waitRequests() {
        // A result handled while idling can start a new request, so the wait repeats until no
        // request thread runs after waitUntil returns.
        do {
            waitUntil(() -> !requestRunning());
        } while (requestRunning());
    }

    private static boolean requestRunning() {
        // Matches any live thread whose name contains -request-; threads with other names are not
        // waited for.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().contains("-request-"));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the live server JSON of the user with this mobile number, so changes made to it show
     * in later server answers. Returns null if no user matches.
     */
    protected JSONObject user(String mobile) {
        for (Object o : server.data().getJSONArray("users")) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) return (JSONObject) o;
        }
        return null;
    }
}
