/*
 * Robolectric tests of registration: the form is filled with an SMS code read from the test
 * server, a referrer QR code is picked from the gallery or scanned by CaptureActivity from a
 * synthetic camera frame, and the server's answer is checked. QR images come from the test server:
 * its API returns JSON whose "result" is an image URL, which is downloaded to a cache file and
 * returned as the picked image's Uri. Starts and results are intercepted with Robolectric shadows,
 * and server state is read back through user(...).
 */
package com.belrotec.qlgshop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.belrotec.qlgshop.activity.ActivityLogin;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivityRegster;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.zxing.CaptureActivity;
import com.sd.core.common.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmaps decode and report real pixels, which QR decoding from files and
 * from the built frame depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends ShopTestBase {

    /**
     * A number that the tests in which it must end up unregistered check, through user(PHONE), is
     * still absent from the server.
     */
    private static final String PHONE = "13900000000";

    /**
     * Grants storage and camera permissions before each test so gallery files and the camera open
     * without a permission request.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** From the login screen: nickname, phone, SMS code, QR picked from the gallery; dialog_register, then the main shell. */
    @Test
    public void registerWithGalleryQrOpensMainShell() throws Exception {
        ActivityLogin login = start(ActivityLogin.class);
        login.findViewById(R.id.tvReg).performClick();
        // The register screen is started from the intent the login screen sent, looked up in the
        // application's started queue.
        ActivityRegster reg = start(ActivityRegster.class, started(ActivityRegster.class));
        fill(reg, "小李", PHONE);
        // Registration stays disabled until a QR code has been read.
        assertFalse(reg.findViewById(R.id.btnReg).isEnabled());
        // The code carries userid 1, which becomes the new user's superior.
        pick(reg, qrPicture("/api/users/getqrcode?accesstoken=demo-token-13800000001&userid=1"));
        waitUntil(() -> "扫描成功".equals(text(reg, R.id.tv_qrcode)));
        assertTrue(reg.findViewById(R.id.btnReg).isEnabled());

        reg.findViewById(R.id.btnReg).performClick();
        waitUntil(() -> dialog(R.id.tv_1) != null);
        Dialog dialog = dialog(R.id.tv_1);
        assertEquals("推荐人：小王", text(dialog.getWindow().getDecorView(), R.id.tv_1));
        String id = user(PHONE).getString("id");
        assertEquals("您的ID：" + id, text(dialog.getWindow().getDecorView(), R.id.tv_2));
        assertEquals("1", user(PHONE).getString("superior"));
        assertEquals("小李", user(PHONE).getString("nick_name"));
        dialog.findViewById(R.id.btn_ok).performClick();
        // Confirming the dialog finishes both the registration and login screens and starts the
        // main shell.
        assertTrue(reg.isFinishing());
        assertTrue(login.isFinishing());
        start(ActivityMainShop.class, started(ActivityMainShop.class));
        assertEquals(id, ResultUtils.GetUserInfo(reg).getId());
        assertTrue(PreferencesManager.getInstance(reg).get("isLogin", false));
    }

    /** The camera scanner decodes an NV21 preview frame of the QR and hands "qrcode" back; a known phone gets the server's message. */
    @Test
    public void cameraScanHandsCodeBackAndKnownPhoneIsRefused() throws Exception {
        ActivityRegster reg = start(ActivityRegster.class);
        fill(reg, "小张", "13800000002");
        // Returns the intent started for the camera choice, which must target CaptureActivity.
        Intent scan = popup(reg, R.id.btn_camera);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Bitmap qr = BitmapFactory.decodeFile(qrPicture("/api/users/getqrcode?accesstoken=token-13800000003&userid=3").getPath());
        int w = qr.getWidth(), h = qr.getHeight();
        // The activity's camera is private and is read by reflection.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Parameters p = camera.getParameters();
        // The preview size is set to the bitmap's size so the frame's dimensions match what the
        // decoder expects.
        p.setPreviewSize(w, h);
        camera.setParameters(p);
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.sv_preview)).getHolder();
        // The fake holder never creates a surface itself, so every callback is told by hand, and
        // that lets the activity start its preview.
        for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) c.surfaceCreated(holder);
        idle();
        // NV21 holds w*h luminance bytes followed by w*h/2 interleaved chroma bytes; for 100x100
        // that is 15000 bytes. Chroma is set to the neutral 128.
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        // Each luminance byte is the low byte of the ARGB pixel, its blue channel, which follows
        // the gray level of a black-and-white QR image.
        for (int i = 0; i < w * h; i++) nv21[i] = (byte) (qr.getPixel(i % w, i / w) & 0xff);
        shadowOf(camera).invokePreviewCallback(nv21);
        waitUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Hands the scanner's result intent to the register screen as if it had returned.
        shadowOf(reg).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("扫描成功", text(reg, R.id.tv_qrcode));

        // 13800000002 is already on the server, so registration is refused with this toast and no
        // dialog.
        reg.findViewById(R.id.btnReg).performClick();
        waitUntil(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog(R.id.tv_1));
        assertFalse(reg.isFinishing());
    }

    /** A picture without a QR code and a scanned text that does not decrypt say so; the button stays off. */
    @Test
    public void unreadableQrSaysSo() throws Exception {
        ActivityRegster reg = start(ActivityRegster.class);
        fill(reg, "小李", PHONE);
        pick(reg, download(server.baseUrl() + "/img/avatar-1.png"));
        waitUntil(() -> text(reg, R.id.tv_qrcode).startsWith("二维码解析失败"));
        assertFalse(reg.findViewById(R.id.btnReg).isEnabled());
        shadowOf(reg).receiveResult(popup(reg, R.id.btn_camera), Activity.RESULT_OK,
                new Intent().putExtra("qrcode", server.baseUrl() + "/register?bm90IGEgY29kZQ=="));
        assertEquals("二维码解析失败，请重新选取", text(reg, R.id.tv_qrcode));
        assertFalse(reg.findViewById(R.id.btnReg).isEnabled());
    }

    /** Phone check on getting a code, and the server refuses registration with a wrong SMS code. */
    @Test
    public void phoneAndCodeChecks() throws Exception {
        ActivityRegster reg = start(ActivityRegster.class);
        reg.findViewById(R.id.tvGetCode).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.etUserPhone)).setText("1390000000");
        reg.findViewById(R.id.tvGetCode).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        fill(reg, "小李", PHONE);
        ((EditText) reg.findViewById(R.id.etUserCode)).setText("x" + server.smsCode(PHONE));
        pick(reg, qrPicture("/api/users/getqrcode?accesstoken=demo-token-13800000001&userid=1"));
        waitUntil(() -> "扫描成功".equals(text(reg, R.id.tv_qrcode)));
        reg.findViewById(R.id.btnReg).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user(PHONE));
        assertFalse(reg.isFinishing());
    }

    /**
     * Requests the SMS code, waits for the success toast, then types the code the server issued
     * for that phone.
     */
    private void fill(ActivityRegster reg, String nick, String phone) {
        ((EditText) reg.findViewById(R.id.etUserNick)).setText(nick);
        ((EditText) reg.findViewById(R.id.etUserPhone)).setText(phone);
        reg.findViewById(R.id.tvGetCode).performClick();
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reg.findViewById(R.id.etUserCode)).setText(server.smsCode(phone));
    }

    private void pick(ActivityRegster reg, File picture) {
        Intent pick = popup(reg, R.id.btn_photo);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Opens the QR chooser popup, clicks the given button and returns the intent it started for a
     * result. If nothing was started, .intent throws.
     */
    private static Intent popup(ActivityRegster reg, int button) {
        reg.findViewById(R.id.rl_read_qrcode).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        return shadowOf(reg).getNextStartedActivityForResult().intent;
    }

    /**
     * Calls the API, reads the "result" field of its JSON answer and downloads that URL as a
     * picture file.
     */
    private File qrPicture(String api) throws Exception {
        return download(JSON.parseObject(new String(bytes(server.baseUrl() + api), "UTF-8")).getString("result"));
    }

    private static File download(String url) throws Exception {
        // Temp file in the app's cache directory, so the app can open it by its file Uri.
        File file = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), bytes(url));
        return file;
    }

    private static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The first showing dialog that contains the view id, or null when none does.
     */
    private static Dialog dialog(int id) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null).findFirst().orElse(null);
    }

    /**
     * Drains the application's queue of started intents until one targets cls. Intents that don't
     * match are discarded, and an empty queue fails the test.
     */
    private static Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }
}
