/*
 * Robolectric tests for SettingsActivity check which screen each row opens, how toggles move their
 * switches, indicators and stored preferences, how fingerprint and PIN interact, what the choice
 * dialogs store, and how premium gating works. Preferences written through the shared Application
 * carry across every activity started within one test. The helpers run in a fixed pattern. The
 * open helper builds the screen and idles. The tap helper clicks, idles and returns the next
 * started intent, or null when nothing started. The pick helper clicks a row of the newest
 * MaterialDialog. The start helper checks an intent's target class, then launches it.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.PlayStoreStandIn;
import com.beldezo.ios.helpers.ads.OtherLockersActivity;
import com.beldezo.ios.main.ui.view.KeypadStyleActivity;
import com.beldezo.ios.main.ui.wallpaper.PreloadedWallpapersActivity;
import com.beldezo.ios.main.util.ClockTextUtils;
import com.beldezo.ios.main.util.Preferences;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.phonex.ios12.locker.R;
import com.rm.rmswitch.RMSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Assertions read preferences through this context, and they see what any of the test's
     * activities wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @After
    public void forgetPurchases() {
        // Purchases are cleared after each test, so a purchase marked in one test cannot make
        // another test premium.
        PlayStoreStandIn.clearForTest();
    }

    private void open() {
        // The setup call drives the activity through create, start and resume before any view is
        // looked up.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This helper returns null when the click started no activity, which lets tests assert that a
     * toggle acted in place.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent tap(int id) {
        return tap(activity, id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((RMSwitch) activity.findViewById(id)).isChecked();
    }

    private boolean checked(int id) {
        return checked(activity, id);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item i of the dialog shown last. */
    private Intent pick(int i) {
        // Position i counts dialog items from zero in display order. A row must already be laid
        // out, or the view holder lookup yields nothing.
        dialog().getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The target class is checked first, so a row that opens the wrong screen fails with a
        // clear mismatch instead of a confusing launch.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    @Test
    public void rowsOpenTheScreensTheirCasesName() {
        open();
        // Each pair maps a clickable view id to the activity it must open. The PIN layout and the
        // PIN switch both lead to PinActivity while no PIN is set.
        Object[][] rows = {
                {R.id.settings_lockscreen_other_lockers_layout, OtherLockersActivity.class},
                {R.id.settings_enable_pin_layout, PinActivity.class},
                {R.id.settings_enable_pin_switch, PinActivity.class},
                {R.id.settings_change_pin_layout, PinActivity.class},
                {R.id.settings_change_pin_style, KeypadStyleActivity.class},
                {R.id.settings_rate_app_layout, RateActivity.class},
                {R.id.activity_settings_upgrade_premium, InAppBilling.class},
                {R.id.settings_change_email, RecoveryEmail.class},
                {R.id.settings_intruder_selfie, IntruderSelfieSettings.class},
                {R.id.settings_quick_reply, QuickReplySettings.class}};
        for (Object[] row : rows) {
            // The asSubclass call turns the stored Class into an Activity type for the generic
            // start helper.
            start(((Class<?>) row[1]).asSubclass(Activity.class), tap((Integer) row[0]));
        }
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, tap(R.id.settings_disable_system_lock_screen).getAction());
        // Without notification listener access, both the notifications row and the music row send
        // the user to the listener settings page.
        String listenerSettings = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
        assertEquals(listenerSettings, tap(R.id.settings_notifications_layout).getAction());
        assertEquals(listenerSettings, tap(R.id.settings_music_layout).getAction());
        // Once the NotificationService component is listed as an enabled listener, the
        // notifications row opens NotificationSettingsActivity instead.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.caldano.lockscreentemplate.service.NotificationService");
        NotificationSettingsActivity notifications = start(NotificationSettingsActivity.class, tap(R.id.settings_notifications_layout));
        // The wake-screen button stores the wakelock flag and checks its switch in the same tap.
        tap(notifications, R.id.notifications_settings_wake_screen_button);
        assertTrue(AppPreferences.isWakelockEnabled(app));
        assertTrue(checked(notifications, R.id.notifications_settings_wake_screen_switch));

        // The wallpaper row first asks for storage permission. The grant is handed back under code
        // 144, and after that the source dialog is shown.
        tap(R.id.settings_change_wallpaper_layout);
        String[] storage = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, storage[0]);
        activity.onRequestPermissionsResult(144, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Item 1 of the source dialog opens the preloaded wallpaper grid, with
        // WallpaperType.STANDARD stored under the "wallpaper.resource" extra.
        Intent wallpapers = pick(1);
        assertEquals(WallpaperType.STANDARD, start(PreloadedWallpapersActivity.class, wallpapers)
                .getIntent().getSerializableExtra("wallpaper.resource"));
    }

    @Test
    public void togglesMoveTheirSwitchesAndIndicators() {
        open();
        // Services started during setup are cleared, so the peek below sees only the service that
        // the toggle started.
        shadowOf(app).clearStartedServices();
        assertTrue(checked(R.id.settings_lockscreen_active_switch));
        // The lock screen starts enabled. Tapping the row turns it off and starts a service with
        // disable_lock set to true. Tapping the switch itself turns it back on, so both views
        // toggle it.
        tap(R.id.settings_lockscreen_active_layout);
        assertFalse(checked(R.id.settings_lockscreen_active_switch));
        assertFalse(AppPreferences.isLockscreenEnabled(app));
        assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("disable_lock", false));
        tap(R.id.settings_lockscreen_active_switch);
        assertTrue(AppPreferences.isLockscreenEnabled(app));

        // Vibration starts off. Its row and its switch each flip it.
        tap(R.id.settings_enable_vibration);
        assertTrue(checked(R.id.settings_enable_vibration_switch));
        assertTrue(AppPreferences.isVibrationEnabled(app));
        tap(R.id.settings_enable_vibration_switch);
        assertFalse(AppPreferences.isVibrationEnabled(app));

        // The rounded-corner indicator shows the feature_off string until the row is tapped, and
        // then shows feature_on.
        assertEquals(app.getString(R.string.feature_off), text(R.id.settings_roundedcorners_indicator));
        tap(R.id.settings_notifications_roundedcorners);
        assertEquals(app.getString(R.string.feature_on), text(R.id.settings_roundedcorners_indicator));
        assertTrue(AppPreferences.isRoundedCorners(app));

        // The unlock direction has two values, and each tap flips it: left, then up, then left
        // again.
        assertEquals(app.getString(R.string.left), text(R.id.settings_unlock_direction_indicator));
        tap(R.id.settings_unlock_direction);
        assertEquals(app.getString(R.string.up), text(R.id.settings_unlock_direction_indicator));
        tap(R.id.settings_unlock_direction);
        assertEquals(app.getString(R.string.left), text(R.id.settings_unlock_direction_indicator));

        // A PIN config is stored before quick reply is switched on from its own screen.
        AppPreferences.setSecurityConfig(app, SecurityConfig.createForPin("1234", PinStyle.IOS_STYLE));
        QuickReplySettings quickReply = start(QuickReplySettings.class, tap(R.id.settings_quick_reply));
        tap(quickReply, R.id.settings_quick_reply_active_layout);
        // The settings screen is paused and resumed so it rereads preferences. Only then is the
        // quick reply indicator expected to show on.
        controller.pause().resume();
        assertEquals(app.getString(R.string.feature_on), text(R.id.settings_quick_reply_indicator));

        // Because the stored PIN config is in effect, the PIN switch is checked and the extra
        // security options are shown.
        assertTrue(checked(R.id.settings_enable_pin_switch));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_more_security_options).getVisibility());
        // When a PIN is already on, tapping its row starts nothing. It turns the PIN off and hides
        // the extra options.
        assertNull(tap(R.id.settings_enable_pin_layout));
        assertFalse(checked(R.id.settings_enable_pin_switch));
        assertEquals(View.GONE, activity.findViewById(R.id.settings_more_security_options).getVisibility());
    }

    @Test
    public void fingerprintSwitchOpensSetupOrReplacesPin() {
        open();
        // Without fingerprint hardware, the switch opens FingerprintSetup, whose button leads to
        // the system security settings. No fingerprint security is stored.
        FingerprintSetup setup = start(FingerprintSetup.class, tap(R.id.settings_enable_fingerprint_switch));
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, tap(setup, R.id.fingerprint_open_settings_button).getAction());
        assertFalse(AppPreferences.isFingerprintSecurity(app));

        // Fingerprint use needs detected hardware, an enrolled finger, a secure keyguard, the
        // USE_FINGERPRINT permission and an existing PIN. All five are arranged here before the
        // screen is reopened.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        AppPreferences.setSecurityConfig(app, SecurityConfig.createForPin("1234", PinStyle.IOS_STYLE));
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_enable_fingerprint).getVisibility());
        // With every requirement met, the switch acts in place and starts nothing. Turning
        // fingerprint on turns the PIN switch off.
        assertNull(tap(R.id.settings_enable_fingerprint_switch));
        assertFalse(checked(R.id.settings_enable_pin_switch));
        // A fresh instance shows the same switch states, which proves they were stored and not
        // merely drawn.
        open();
        assertTrue(checked(R.id.settings_enable_fingerprint_switch));
        assertFalse(checked(R.id.settings_enable_pin_switch));
    }

    /** With the camera permission already held, no request comes between. */
    @Test
    public void intruderSelfieSwitchIsStored() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open();
        Intent intent = tap(R.id.settings_intruder_selfie);
        // The switch is toggled on one instance. A second instance built from the same intent must
        // read the stored value back.
        tap(start(IntruderSelfieSettings.class, intent), R.id.intruder_selfie_switch);
        assertTrue(checked(start(IntruderSelfieSettings.class, intent), R.id.intruder_selfie_switch));
    }

    @Test
    public void dialogsStoreWhatIsPicked() {
        open();
        // In the time format dialog, item 0 stores 24-hour format and item 1 stores 12-hour
        // format.
        tap(R.id.settings_time_format_layout);
        pick(0);
        assertTrue(AppPreferences.is24HourFormat(app));
        tap(R.id.settings_time_format_layout);
        pick(1);
        assertFalse(AppPreferences.is24HourFormat(app));

        // a new user's dialogs mark the font and style in use
        tap(R.id.settings_change_text_font_layout);
        // For a new user, the preselected font index is the ordinal of ROBOTO_REGULAR.
        assertEquals(FontStyle.ROBOTO_REGULAR.ordinal(), dialog().getSelectedIndex());
        pick(3);
        // Picking font 3 stores 3. It also changes the clock text size, which is expected to be
        // 88.
        assertEquals(3, AppPreferences.getTextFont(app, 7));
        assertEquals(88f, ClockTextUtils.getClockTextSize(app), 0f);

        tap(R.id.settings_change_notification_style_layout);
        // The notification style dialog preselects the ordinal of IOS_10, and picking item 2
        // stores 2.
        assertEquals(NotificationStyle.IOS_10.ordinal(), dialog().getSelectedIndex());
        pick(2);
        assertEquals(2, AppPreferences.getNotificationStyle(app, 1));

        unlockText("Hello", DialogAction.POSITIVE);
        assertEquals("Hello", Preferences.getCustomText(app));
        // An empty text confirmed with the positive button keeps the previous text. The negative
        // button resets the text to the swipe_to_unlock string.
        unlockText("", DialogAction.POSITIVE);
        assertEquals("Hello", Preferences.getCustomText(app));
        unlockText("", DialogAction.NEGATIVE);
        assertEquals(app.getString(R.string.swipe_to_unlock), Preferences.getCustomText(app));
    }

    private void unlockText(String text, DialogAction button) {
        // The unlock text helper types into the input dialog and presses the given button, then
        // idles so the result is stored before it is read.
        tap(R.id.settings_change_unlock_text);
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(button).performClick();
        idle();
    }

    @Test
    public void unpaidPurchaseKeepsPremiumRowsLocked() {
        open();
        InAppBilling store = start(InAppBilling.class, tap(R.id.activity_settings_upgrade_premium));
        // A refused purchase writes "refused" into the status view. The store stays open and
        // premium stays off.
        tap(store, R.id.billing_buy_button);
        assertTrue(((TextView) store.findViewById(R.id.billing_status)).getText().toString().contains("refused"));
        assertFalse(store.isFinishing());
        assertFalse(Preferences.isPremium(app));

        tap(R.id.settings_change_notification_style_layout);
        // Without premium, style item 4 opens InAppBilling. The stored style stays 1 and the
        // upgrade row stays visible.
        start(InAppBilling.class, pick(4));
        assertEquals(1, AppPreferences.getNotificationStyle(app, 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_settings_upgrade_premium).getVisibility());
    }

    @Test
    public void boughtPremiumHidesTheUpgradeRow() {
        // The purchase is marked before the screen opens, so the activity starts out premium.
        PlayStoreStandIn.markBoughtForTest("premium");
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_settings_upgrade_premium).getVisibility());
        assertTrue(Preferences.isPremium(app));
        tap(R.id.settings_change_notification_style_layout);
        // Because the user is premium, item 4 applies directly and starts no purchase screen.
        assertNull(pick(4));
        assertEquals(4, AppPreferences.getNotificationStyle(app, 1));
    }
}
