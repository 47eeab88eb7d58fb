/*
 * Robolectric tests cover the app's entry path. The activity the manifest names as launcher is
 * started through the package manager's launch intent. On first launch it reveals a start button
 * that opens ManualConfigurationActivity. On later launches it goes straight to SettingsActivity.
 * The first test goes on into the manual configuration screen and checks that its permission
 * status texts follow the current overlay permission across a pause and resume.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.tutorial.manual.ManualConfigurationActivity;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Launches the manifest's launcher activity as the home screen would. */
    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the launch intent, so the test follows whatever activity
        // the manifest marks, without naming a class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void firstLaunchRevealsStartButtonThatOpensManualConfiguration() throws Exception {
        Activity splash = launch();
        // The main looper's clock is advanced three seconds, so any delayed reveal has run before
        // visibility and alpha are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View firstTime = splash.findViewById(R.id.splash_first_time_layout);
        assertEquals(View.VISIBLE, firstTime.getVisibility());
        assertEquals(1f, firstTime.getAlpha(), 0f);

        // Pressing start opens manual configuration, and the splash finishes so it is not left on
        // the back stack.
        splash.findViewById(R.id.splash_first_time_start_button).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ManualConfigurationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The configuration steps show which permissions the user still has to grant.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<ManualConfigurationActivity> manual =
                Robolectric.buildActivity(ManualConfigurationActivity.class, next).setup();
        assertEquals(status(manual.get(), true), text(manual.get(), R.id.manual_overlay_status));
        // No notification listener was enabled, so that step is expected to show not granted.
        assertEquals(status(manual.get(), false), text(manual.get(), R.id.manual_notification_status));
        // After the grant is revoked, a pause and resume makes the screen reread it.
        ShadowSettings.setCanDrawOverlays(false);
        manual.pause().resume();
        assertEquals(status(manual.get(), false), text(manual.get(), R.id.manual_overlay_status));
    }

    @Test
    public void laterLaunchGoesStraightToSettings() throws Exception {
        // Once the first-time flag is cleared, the splash skips its first-run layout.
        AppPreferences.setFirstTime(RuntimeEnvironment.getApplication(), false);
        Activity splash = launch();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The settings screen started from the forwarded intent must stay open and not finish
        // itself.
        assertFalse(Robolectric.buildActivity(SettingsActivity.class, next).setup().get().isFinishing());
    }

    private static String status(Activity activity, boolean granted) {
        // The status helper maps a grant to the matching status string, so comparisons follow the
        // app's resources.
        return activity.getString(granted ? R.string.manual_status_granted : R.string.manual_status_not_granted);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
