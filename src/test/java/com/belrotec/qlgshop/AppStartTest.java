/*
 * Starts the app the way the home screen would and checks that its first screen is the login form.
 * The test asks the package manager for the launch intent and builds that activity with
 * Robolectric through its full start-up. It then prints every visible text or hint in the view
 * tree, asserts the login fields and buttons, and saves a PNG of the rendered window. Native
 * graphics mode makes the screenshot hold real pixels.
 */
package com.belrotec.qlgshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrotec.qlgshop.app.QlgShopApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: brings up the shop-server stand-in, launches the manifest's launcher activity as a phone
 * would, prints the texts of its first screen and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ShopTestBase {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        Intent launch = QlgShopApplication.getContext().getPackageManager()
                .getLaunchIntentForPackage(QlgShopApplication.getContext().getPackageName());
        assertNotNull(launch);
        // The activity class comes from the launch intent's component, so the test follows
        // whatever the manifest marks as launcher.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the window is laid out
        // before its views are checked and drawn.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        idle();
        System.out.println("Server: " + server.baseUrl() + "  screen: " + cls.getSimpleName());
        printTexts(activity.getWindow().getDecorView());

        assertEquals("ActivityLogin", cls.getSimpleName());
        assertTrue(activity.findViewById(R.id.etUserPhone) instanceof EditText);
        assertTrue(activity.findViewById(R.id.etUserCode) instanceof EditText);
        assertTrue(activity.findViewById(R.id.btnLogin).isShown());
        assertTrue(activity.findViewById(R.id.tvGetCode).isShown());
        assertTrue(activity.findViewById(R.id.tvReg).isShown());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field falls back to its hint, so input boxes still show what they ask for;
            // hidden views and their children are skipped by the check above.
            CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (s != null && s.length() > 0) System.out.println("  " + s);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
