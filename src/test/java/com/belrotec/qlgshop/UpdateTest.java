/*
 * Tests of the app update flow. The server offers a newer version, and ActivityLogin and the
 * auto-login main shell show an update dialog; its button, or the Version screen's row, starts
 * UpdataService with the APK URL as the url extra. Running the service saves the file into the
 * app's external Downloads directory and starts an ACTION_VIEW installer intent, or shows a
 * failure toast for a URL it cannot download. The helpers find the update dialog by its title,
 * drain started intents until one matches an action, and search a view tree for a button by its
 * text.
 */
package com.belrotec.qlgshop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrotec.qlgshop.activity.ActivityLogin;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivitySetting;
import com.belrotec.qlgshop.activity.ActivityVersion;
import com.belrotec.qlgshop.activity.UpdataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends ShopTestBase {

    /**
     * These are the release notes the server sends with the offered version. The dialog shows them
     * as its message, and the Version screen shows them under a heading line.
     */
    private static final String NOTES = "1. 新增名片分享\n2. 优化购物车结算体验\n3. 修复已知问题";

    /** The login screen offers v1.0.3; "更新" starts UpdataService, which downloads the APK and opens the installer. */
    @Test
    public void updateFromLoginDownloadsAndInstalls() throws Exception {
        ActivityLogin login = start(ActivityLogin.class);
        // The version check runs in the background, so the test waits until the titled dialog is
        // showing.
        waitUntil(() -> update() != null);
        AlertDialog dialog = update();
        assertEquals(NOTES, shadowOf(dialog).getMessage().toString());
        // The dialog's button is found by its text inside the decor view. Choosing it closes the
        // dialog and starts the service with the APK URL.
        button(dialog.getWindow().getDecorView(), "更新").performClick();
        assertFalse(dialog.isShowing());
        Intent service = shadowOf(login).getNextStartedService();
        String url = server.baseUrl() + "/download/qlgshop-v1.0.3.apk";
        assertEquals(url, service.getStringExtra("url"));

        // The service is built from the captured intent and started with start id 1. The download
        // runs in the background, so the test polls for the installer intent.
        Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
        // A one-slot array lets the lambda store the intent it found.
        Intent[] installer = new Intent[1];
        waitUntil(() -> (installer[0] = started(Intent.ACTION_VIEW)) != null);
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(installer[0].getData().toString().endsWith("/qlgshop-v1.0.3.apk"));
        // The saved file in the app's external Downloads directory must match the served bytes
        // exactly.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qlgshop-v1.0.3.apk");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // A second start with the v1.0.1 URL must end in the download-failure toast.
        Intent missing = new Intent(login, UpdataService.class).putExtra("url", server.baseUrl() + "/download/qlgshop-v1.0.1.apk");
        Robolectric.buildService(UpdataService.class, missing).create().startCommand(0, 2);
        waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The auto-login main shell offers the update; Settings > Version shows it, and hides the row once the app is current. */
    @Test
    public void mainShellAndVersionScreenShowUpdate() {
        loginAs("13800000001");
        start(ActivityMainShop.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMainShop.class).putExtra("autoLogin", true));
        waitUntil(() -> update() != null);
        update().dismiss();

        ActivitySetting setting = start(ActivitySetting.class);
        setting.findViewById(R.id.rl_version).performClick();
        // Settings may start other activities first, so the loop drains started intents until it
        // reaches the Version screen's intent.
        Intent i;
        while (!ActivityVersion.class.getName().equals((i = shadowOf(setting).getNextStartedActivity()).getComponent().getClassName())) ;
        ActivityVersion version = start(ActivityVersion.class, i);
        // The update row becomes visible once the version answer arrives.
        waitUntil(() -> version.findViewById(R.id.rl_update).getVisibility() == View.VISIBLE);
        assertEquals("版本信息：v1.0.3", text(version, R.id.tv_version));
        assertEquals("本次更新\n" + NOTES, text(version, R.id.tv_content));
        version.findViewById(R.id.rl_update).performClick();
        assertTrue(shadowOf(version).getNextStartedService().getStringExtra("url").endsWith("/download/qlgshop-v1.0.3.apk"));

        // With the server's version code set to 18, a new Version screen shows v1.0.2 with its
        // notes hidden and no update row, so that code does not count as newer.
        server.data().getJSONObject("version").put("versioncode", 18);
        ActivityVersion current = start(ActivityVersion.class);
        waitUntil(() -> current.findViewById(R.id.tv_content).getVisibility() == View.GONE);
        assertEquals("版本信息：v1.0.2", text(current, R.id.tv_version));
        assertEquals(View.GONE, current.findViewById(R.id.rl_update).getVisibility());
    }

    /**
     * Returns the first shown dialog that is still showing, is an AlertDialog and has the update
     * title, or null if there is none.
     */
    private static AlertDialog update() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && "版本更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * Takes intents off the application's started-activity queue until one has the action. The
     * intents before it are discarded, and null means the queue ran out.
     */
    private static Intent started(String action) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    /**
     * Depth-first search for a Button whose text equals the given text, starting at v itself.
     * Returns null when no view in the tree matches.
     */
    private static View button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }
}
