/*
 * Launches the app as the launcher would and reports the screen it ends on. A local promo server
 * answers from stubs/promo on port 80 while start() builds the activity named by the package's
 * launch intent, then follows the next started activity for as long as each screen finishes
 * itself. The final window's views are printed by printTexts and drawn into a PNG. The finally
 * block stops the server even when the launch throws, so port 80 is freed.
 */
package com.beldezo.ios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import promo.PromoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part of launching the app. Robolectric launches the manifest's
 * launcher activity as Android would, follows the screen it opens, prints the visible texts of the
 * screen shown and writes its screenshot to target/start-screen.png. The promo server stand-in
 * answers for the promo hosts (stubs/hosts).
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = PromoServer.start(new File("stubs/promo"), 80);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            // Each pass builds the current intent's activity; a screen still open after setup and
            // idling sets intent to null and ends the loop, while one that finishes hands over to
            // the activity it started.
            while (intent != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                // The real sleep gives background work time to post its results, and idling the
                // main looper then runs them, so isFinishing sees their effect.
                Thread.sleep(500);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(screen);
            // Width and height come from the layout done during setup; the bitmap is ARGB_8888 and
            // is saved at PNG quality 100.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }

    /**
     * A view that isn't shown is skipped with its whole subtree, so texts inside hidden containers
     * are never printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
