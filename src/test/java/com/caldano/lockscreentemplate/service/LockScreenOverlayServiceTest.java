/*
 * Exercises LockScreenOverlayService through Robolectric shadows. showLock builds and starts the
 * service and returns the single view it added to the WindowManager. The other helpers drive that
 * view (pager page, keypad clicks, text reads) and idle the main looper so posted work runs. A
 * lock counts as unlocked when no window remains and the service has stopped itself. Each test
 * writes its preferences or security config before calling showLock, and the service field always
 * holds the service started last, which is the one assertUnlocked and the destroy test examine.
 */
package com.caldano.lockscreentemplate.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.IntruderSelfieSettings;
import com.beldezo.ios.main.util.IntruderSelfie;
import com.beldezo.ios.main.util.Preferences;
import com.caldano.lockscreentemplate.activity.NoDrawOverlayPermissionActivity;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.caldano.lockscreentemplate.ui.pager.LockScreenViewPager;
import com.phonex.ios12.locker.R;
import com.rm.rmswitch.RMSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen as a user meets it: screen-off starts the overlay service, which shows the lock
 * view; swiping to the unlock page (or the PIN) unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenOverlayServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The overlay service started most recently, by showLock or by a test directly.
     */
    private ServiceController<LockScreenOverlayService> service;

    @Before
    public void setUp() {
        // Overlay permission is granted by default so the service can add its view. Only the
        // permission test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void screenOffShowsClockDateBatteryAndUnlockText() {
        Preferences.setCustomText(app, "Hello there");
        // The first screen-off comes while the lock is still disabled, and it must start nothing.
        Robolectric.buildService(LockScreenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        AppPreferences.setLockscreenEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(LockScreenOverlayService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        View lock = showLock();
        // A level of 45 on a scale of 100 must show as 45%.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        // By default the time is shown as h:mm, with am/pm in a separate view.
        assertEquals(now("h:mm"), text(lock, R.id.lock_time));
        assertEquals(now("a"), text(lock, R.id.lock_ampm));
        assertEquals(now("EEEE, MMMM d"), text(lock, R.id.lock_date));
        assertEquals("45%", text(lock, R.id.lock_battery));
        assertEquals("Hello there", text(lock, R.id.lock_unlock_text));

        // Switching to 24-hour time takes effect on the next minute tick, which renders the time
        // as HH:mm and hides the am/pm view.
        AppPreferences.set24HourFormat(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(now("HH:mm"), text(lock, R.id.lock_time));
        assertFalse(lock.findViewById(R.id.lock_ampm).isShown());
    }

    @Test
    public void swipeToUnlockPageUnlocksWithoutPin() {
        // By default page 0 is the unlock page. With no PIN set, reaching it removes the view and
        // stops the service.
        pager(showLock()).setCurrentItem(0);
        idle();
        assertUnlocked();
    }

    /** With the unlock direction on, the unlock page is page 2 and page 0 leaves the lock up. */
    @Test
    public void unlockDirectionMovesTheUnlockPage() {
        AppPreferences.setUnlockDirection(app, true);
        View lock = showLock();
        pager(lock).setCurrentItem(0);
        idle();
        assertEquals(1, views().size());
        // Clicking the unlock text moves the pager to page 2, the unlock page in this direction,
        // and that unlocks.
        lock.findViewById(R.id.lock_unlock_text).performClick();
        idle();
        assertEquals(2, pager(lock).getCurrentItem());
        assertUnlocked();
    }

    @Test
    public void fingerprintUnlocksWhereTheUnlockPageDoesNot() {
        // With fingerprint security on, reaching the unlock page no longer unlocks. The lock waits
        // for a successful authentication reported by the fingerprint manager shadow.
        AppPreferences.setFingerprintSecurity(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT); // granted at install
        pager(showLock()).setCurrentItem(0);
        idle();
        assertEquals(1, views().size());
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE))).authenticationSucceeds();
        idle();
        assertUnlocked();
    }

    /** No keypad style: what PinActivity saves while none was picked. */
    @Test
    public void pinUnlocksOnlyWithTheRightPin() {
        AppPreferences.setSecurityConfig(app, SecurityConfig.createForPin("1234", null));
        View lock = showLock();
        pager(lock).setCurrentItem(0);
        idle();
        // A wrong four-digit PIN shows the wrong-PIN message in the dots view and keeps the lock.
        // The right PIN unlocks as soon as its last digit is typed.
        type(lock, "1111");
        assertEquals(app.getString(R.string.pin_wrong), text(lock, R.id.pin_view_dots));
        assertEquals(1, views().size());
        type(lock, "1234");
        assertUnlocked();
    }

    /** The phone listener hands on one CellInfo, changed in place, with each reading. */
    @Test
    public void signalChangesAfterTheFirstReadingChangeTheBars() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A GSM phone with a ready SIM and an operator name makes the operator line show signal
        // dots followed by the name.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setNetworkOperatorName("Carrier");
        View lock = showLock();
        // The bars come from the LTE RSRP: −84 shows four filled dots, and −108 shows one filled
        // dot and three empty ones.
        shadowOf(phone).setSignalStrength(lte(-84));
        idle();
        assertEquals("\u25CF\u25CF\u25CF\u25CF Carrier", text(lock, R.id.lock_operator));
        shadowOf(phone).setSignalStrength(lte(-108));
        idle();
        assertEquals("\u25CF\u25CB\u25CB\u25CB Carrier", text(lock, R.id.lock_operator));
        // Airplane mode overrides the reading: at the same −108 all four dots are empty and the
        // name becomes Unknown.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf(phone).setSignalStrength(lte(-108));
        idle();
        assertEquals("\u25CB\u25CB\u25CB\u25CB Unknown", text(lock, R.id.lock_operator));
    }

    /** Stopped by another component, without the stop extra: the lock and its phone listener go. */
    @Test
    public void stoppedServiceTakesItsLockViewAndPhoneListenerAlong() {
        showLock();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener listener = shadowOf(phone).getListener();
        // While the lock is shown, the service listens for signal strengths only.
        assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, shadowOf(phone).getEventFlags());
        // Destroying the controller plays the part of another component stopping the service. The
        // view is removed and the same listener is registered again with LISTEN_NONE, which stops
        // its updates.
        service.destroy();
        assertTrue(views().isEmpty());
        assertEquals(listener, shadowOf(phone).getListener());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void unlockVibratesOnlyWithVibrationOn() {
        // The vibrator shadow keeps the last duration: 0 after an unlock with vibration off, and
        // 200 ms after an unlock with it on.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        pager(showLock()).setCurrentItem(0);
        idle();
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        AppPreferences.setVibrationEnabled(app, true);
        pager(showLock()).setCurrentItem(0);
        idle();
        assertUnlocked();
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    /** Turned on in its screen (refused, then granted); a wrong PIN takes the photo it then shows. */
    @Test
    @Config(shadows = FrontCameraPicture.class)
    public void intruderSelfieTakesAPhotoOnAWrongPinOnly() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera at index 0 is what the selfie capture opens, and the shadow from
        // @Config supplies its picture.
        ShadowCamera.addCameraInfo(0, front);
        AppPreferences.setSecurityConfig(app, SecurityConfig.createForPin("1234", null));
        // The photo is kept at a fixed path, and whether that file exists shows whether a photo
        // was taken.
        File photo = IntruderSelfie.getPhoto(app);
        View lock = showLock();
        // With the feature still off, neither the wrong PIN nor the right one takes a photo.
        type(lock, "1111");
        type(lock, "1234");
        assertFalse(photo.exists());

        ActivityController<IntruderSelfieSettings> screen = Robolectric.buildActivity(IntruderSelfieSettings.class).setup();
        RMSwitch intruderSwitch = (RMSwitch) screen.get().findViewById(R.id.intruder_selfie_switch);
        // The first click is refused and the second granted. Right after each click the switch is
        // still off, because it turns on only after the permission result arrives. The permission
        // is granted before the result is delivered, so the screen's own check agrees with it.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            intruderSwitch.performClick();
            assertFalse(intruderSwitch.isChecked());
            ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            if (result == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            }
            screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        }
        assertTrue(intruderSwitch.isChecked());
        // With no photo taken yet, the preview holds no drawable.
        assertNull(((ImageView) screen.get().findViewById(R.id.intruder_selfie_photo)).getDrawable());
        // The screen is closed so that the later setup loads the photo afresh.
        screen.pause().stop().destroy();

        // Now a right PIN unlocks without a photo, and a wrong PIN writes the camera's JPEG bytes
        // unchanged to the photo file.
        type(showLock(), "1234");
        assertUnlocked();
        assertFalse(photo.exists());
        type(showLock(), "1111");
        assertArrayEquals(FrontCameraPicture.JPEG, Files.readAllBytes(photo.toPath()));
        screen = Robolectric.buildActivity(IntruderSelfieSettings.class).setup();
        // The reopened screen decodes the saved photo, and its width of 8 matches the 8×8 bitmap
        // the shadow encoded.
        assertEquals(8, ((ImageView) screen.get().findViewById(R.id.intruder_selfie_photo)).getDrawable().getIntrinsicWidth());
    }

    /** The device's part: the camera hands back a real JPEG, where Robolectric's gives none. */
    @Implements(Camera.class)
    public static class FrontCameraPicture extends ShadowCamera {
        /**
         * Built once: a solid red 8×8 bitmap compressed to JPEG at quality 90. The saved file is
         * compared byte for byte with these bytes.
         */
        static final byte[] JPEG;
        static {
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            JPEG = out.toByteArray();
        }

        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is answered, synchronously and with the fixed bytes. The
            // shutter and raw callbacks are never called.
            jpeg.onPictureTaken(JPEG, camera);
        }
    }

    @Test
    public void withoutOverlayPermissionOpensPermissionScreen() {
        // Without overlay permission the service opens the permission screen, adds no view and
        // stops itself.
        ShadowSettings.setCanDrawOverlays(false);
        service = Robolectric.buildService(LockScreenOverlayService.class).create().startCommand(0, 1);
        idle();
        assertEquals(NoDrawOverlayPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(views().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Each call builds a new service and replaces the field, then requires exactly one window. A
     * test that shows the lock twice relies on the first lock having been removed by unlocking.
     */
    private View showLock() {
        service = Robolectric.buildService(LockScreenOverlayService.class).create().startCommand(0, 1);
        idle();
        assertEquals(1, views().size());
        return views().get(0);
    }

    private void assertUnlocked() {
        assertTrue(views().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * The windows come from the WindowManager shadow, which every service in the test shares, so
     * the count includes any view not yet removed.
     */
    private List<View> views() {
        WindowManager wm = (WindowManager) app.getSystemService(Application.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static LockScreenViewPager pager(View lock) {
        return (LockScreenViewPager) lock.findViewById(R.id.lock_pager);
    }

    /** Clicks the keypad keys labelled with the given digits. */
    private static void type(View lock, String digits) {
        // For each digit, every keypad row is searched for a key labelled with that digit and the
        // key is clicked. The looper is idled after each digit so the PIN view handles it before
        // the next one. The keypad's children must be rows of TextViews.
        ViewGroup keypad = (ViewGroup) lock.findViewById(R.id.pin_view_keypad);
        for (char digit : digits.toCharArray()) {
            for (int r = 0; r < keypad.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) keypad.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    if (((TextView) row.getChildAt(k)).getText().toString().equals(String.valueOf(digit))) {
                        row.getChildAt(k).performClick();
                    }
                }
            }
            idle();
        }
    }

    private static SignalStrength lte(int rsrp) {
        // Wraps one LTE cell strength with the given RSRP in a SignalStrength, which the
        // TelephonyManager shadow passes to the listener.
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build();
    }

    private static String text(View lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private static String now(String pattern) {
        // Formats the current time with the default locale, so it matches the service only when
        // both format within the same minute.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static void idle() {
        // Runs main-looper tasks that are due within one second of shadow time, which includes
        // delayed posts as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
