/*
 * Drives the lock-screen control path under Robolectric. The settings screen and SettingsManager
 * start or stop LockScreenService, that service turns screen-off and call-state changes into
 * starts of LockScreenOverlayService, and AppPreferences holds the state each step reads: the
 * enabled flag, the security config and the allowed applications. The helper nextService takes
 * Robolectric's recorded service starts oldest first, so each test consumes starts in the order
 * they happened. A test must consume a start it does not care about before checking that nothing
 * further was started.
 */
package com.caldano.lockscreentemplate.data;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.beldezo.ios.main.ui.settings.SettingsActivity;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.caldano.lockscreentemplate.activity.NoDrawOverlayPermissionActivity;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.caldano.lockscreentemplate.domain.security.SecurityType;
import com.caldano.lockscreentemplate.service.AbstractLockScreenService;
import com.caldano.lockscreentemplate.service.LockScreenOverlayService;
import com.caldano.lockscreentemplate.service.LockScreenService;
import com.caldano.lockscreentemplate.ui.pager.LockScreenViewPager;
import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenControllerTest {

    /**
     * Robolectric's application, whose shadow records every service start, activity start and
     * broadcast made by the code under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Removes the oldest unconsumed service start and fails unless it targets the given class. The
     * intent is returned so callers can check its extras or deliver it to a built service.
     */
    private Intent nextService(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstSettingsRunStartsLockServiceAndItsSwitchStopsIt() throws InterruptedException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the work the activity posted to the main looper, so the first-run start of the lock
        // service is queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The first run starts the lock service without the disable_lock extra and stores a
        // default config: no security type and the iOS keypad style.
        assertFalse(nextService(LockScreenService.class).hasExtra("disable_lock"));
        SecurityConfig config = AppPreferences.getSecurityConfig(app);
        assertEquals(SecurityType.UNDEFINED, config.getSecurityType());
        assertEquals(PinStyle.IOS_STYLE, config.getPinStyleType());
        // The installed packages are collected on a thread of their own.
        for (int i = 0; i < 100 && !AppPreferences.getAllowedApplications(app).contains(app.getPackageName()); i++) {
            Thread.sleep(20);
        }
        // The loop above polls at most 100 times with 20 ms between tries, about two seconds in
        // all. This assertion fails if the app's own package has not been collected by then.
        assertTrue(AppPreferences.getAllowedApplications(app).contains(app.getPackageName()));

        // Clicking the active switch clears the enabled flag and starts LockScreenService with an
        // intent that makes a service receiving it stop itself.
        settings.findViewById(R.id.settings_lockscreen_active_layout).performClick();
        Intent disable = nextService(LockScreenService.class);
        assertFalse(AppPreferences.isLockscreenEnabled(app));
        // A fresh service receives that intent, which shows that the stop happens while the start
        // command is handled.
        LockScreenService service = Robolectric.buildService(LockScreenService.class, disable)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Re-enabling through SettingsManager starts the service again, and the intent carries no
        // disable_lock extra.
        SettingsManager.getInstance().toggleLockscreen();
        assertFalse(nextService(LockScreenService.class).hasExtra("disable_lock"));
    }

    @Test
    public void screenOffShowsLockAndCallsHideAndRestoreIt() {
        // The lock is enabled before the service is created. Starts made during create are
        // cleared, so the queue holds only what the broadcast and the call states cause.
        AppPreferences.setLockscreenEnabled(app, true);
        ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create();
        shadowOf(app).clearStartedServices();

        // Screen-off marks the lock as on and starts the overlay service without the stop extra,
        // which shows the lock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LockScreenService.isLockWasOn(app));
        assertFalse(nextService(LockScreenOverlayService.class)
                .hasExtra(AbstractLockScreenService.EXTRA_SHOULD_VIEW_SERVICE_STOP));

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // A ringing call starts the overlay service with the stop extra set to true, which hides
        // the lock. Returning to idle starts it again without the extra, bringing the lock back
        // because it was on.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertTrue(nextService(LockScreenOverlayService.class)
                .getBooleanExtra(AbstractLockScreenService.EXTRA_SHOULD_VIEW_SERVICE_STOP, false));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "555");
        assertFalse(nextService(LockScreenOverlayService.class)
                .hasExtra(AbstractLockScreenService.EXTRA_SHOULD_VIEW_SERVICE_STOP));

        // Unlocked before the next call: the lock is not brought back after it.
        LockScreenService.setLockWasOn(app, false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555");
        // The start caused by the offhook state is consumed here, so the null check below sees
        // only what the idle state produced.
        nextService(LockScreenOverlayService.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "555");
        assertEquals(null, shadowOf(app).getNextStartedService());

        // Disabled: neither the screen going off nor a call ending brings the lock.
        AppPreferences.setLockscreenEnabled(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        // Even with the lock disabled a ringing call still starts the overlay service to hide it,
        // so that start is consumed. Only the restore when the call goes idle is left out.
        nextService(LockScreenOverlayService.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "555");
        assertEquals(null, shadowOf(app).getNextStartedService());
        controller.destroy();
    }

    @Test
    public void lockWithoutOverlayPermissionAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays refused, showLockScreen still only starts the overlay service. That
        // service, built from the same intent, is what opens NoDrawOverlayPermissionActivity.
        LockScreenController.getInstance().showLockScreen(app);
        Robolectric.buildService(LockScreenOverlayService.class, nextService(LockScreenOverlayService.class))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(NoDrawOverlayPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The permission activity sends the user to the system overlay-permission screen for this
        // package, as package:<app package>, and finishes itself at once.
        Activity activity = Robolectric.buildActivity(NoDrawOverlayPermissionActivity.class, ask).setup().get();
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        assertEquals("package:" + app.getPackageName(), system.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockDirectionSettingReachesNewPagers() {
        // directionReversed is read when a pager is constructed, so only pagers made after the
        // setting changes reflect it. The same value reads back through SettingsManager.
        assertFalse(new LockScreenViewPager(app).directionReversed);
        SettingsManager.getInstance().setUnlockDirection(true);
        assertTrue(new LockScreenViewPager(app).directionReversed);
        assertTrue(SettingsManager.getInstance().isUnlockDirection());
    }

    @Test
    public void disablingPinKeepsTheRestOfTheSecurityConfig() {
        // A PIN config with the iOS style counts as configured security.
        AppPreferences.setSecurityConfig(app, SecurityConfig.createForPin("1234", PinStyle.IOS_STYLE));
        assertTrue(SettingsManager.getInstance().isSecurityConfigured());

        // disablePin resets only the security type, to UNDEFINED. The stored PIN and style remain,
        // yet isSecurityConfigured turns false.
        SettingsManager.getInstance().disablePin();
        SecurityConfig config = AppPreferences.getSecurityConfig(app);
        assertEquals(SecurityType.UNDEFINED, config.getSecurityType());
        assertEquals("1234", config.getPin());
        assertEquals(PinStyle.IOS_STYLE, config.getPinStyleType());
        assertFalse(SettingsManager.getInstance().isSecurityConfigured());
    }

    @Test
    public void allowedApplicationsAreAddedAndRemoved() {
        // Traced: {a,b,c} minus a gives {b,c}, adding d gives {b,c,d}, and removing b and the
        // never-stored x gives {c,d}. An unknown name is ignored, and the result is compared as a
        // set, so order does not matter.
        AppPreferences.addAllowedApplications(app, Arrays.asList("a", "b", "c"));
        AppPreferences.removeAllowedApplication(app, "a");
        AppPreferences.addAllowedApplication(app, "d");
        AppPreferences.removeAllowedApplications(app, Arrays.asList("b", "x"));
        assertEquals(new java.util.HashSet<>(Arrays.asList("c", "d")), AppPreferences.getAllowedApplications(app));
    }
}
