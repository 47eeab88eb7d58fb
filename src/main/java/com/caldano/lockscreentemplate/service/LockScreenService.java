/*
 * Runs in the background to put a lock screen over the device each time the screen turns off, and
 * to step aside while a phone call is active. onCreate builds one LockScreenView2 and hands it to
 * a screen-off receiver and a lock-ready receiver. It also starts a call-state listener. On
 * screen-off, onScreenOff saves whether the lock screen is enabled and shows it if so. During a
 * call the screen-off receiver is removed and the lock screen hidden; when the call ends, the
 * saved flag decides whether it comes back. onDestroy undoes every registration made in onCreate.
 */
package com.caldano.lockscreentemplate.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.logging.core.AppLogger;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.data.IntentActions;
import com.caldano.lockscreentemplate.data.LockScreenController;
import com.caldano.lockscreentemplate.receiver.LockReadyReceiver;
import com.caldano.lockscreentemplate.receiver.ScreenOffReceiver;
import com.caldano.lockscreentemplate.ui.view.LockScreenView2;

public class LockScreenService extends Service implements ScreenOffReceiver.ScreenOffListener {

    private static final String TAG = LockScreenService.class.getCanonicalName();
    private static final String WAKE_LOCK_TAG = TAG + ".WAKE_LOCK_TAG";

    private ScreenOffReceiver lockReceiver;
    private LockReadyReceiver userPresentReceiver;
    private LockScreenView2 lockView;
    private WakeLock wakeLock;

    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;

    /**
     * Stores under the "lockWasON" key whether the lock screen was enabled at the last screen-off,
     * so the call listener can read it back after a call ends.
     */
    public static void setLockWasOn(Context context, boolean setOn) {
        new com.caldano.lockscreentemplate.data.AppPreferences(context).put("lockWasON", setOn);
    }

    /**
     * Reads the same flag, and gives false when it was never written.
     */
    public static boolean isLockWasOn(Context context) {
        return new com.caldano.lockscreentemplate.data.AppPreferences(context).getBoolean("lockWasON", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both receivers share this one view instance, so screen-off and lock-ready events act on
        // the same lock screen.
        lockView = new LockScreenView2(this);
        lockReceiver = new ScreenOffReceiver(this, lockView);
        userPresentReceiver = new LockReadyReceiver(lockView);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; onScreenOff only ever
        // acquires it with a timeout.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);

        registerLockReceiver();
        registerUserPresentReceiver();

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        // Call-state events go to CallStateListener, which suspends screen-off locking for the
        // length of a call.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may restart the service with a null intent, so the extra is
        // only read when an intent is present. An intent with disable_lock=true stops the service,
        // which then runs onDestroy.
        if (intent != null) {
            boolean stopByRemoteEvent = intent.getBooleanExtra("disable_lock", false);

            if (stopByRemoteEvent) {
                Log.d(TAG, "stop self");
                stopSelf();
            }
        }

        return START_STICKY;
    }

    private void registerLockReceiver() {
        registerReceiver(lockReceiver, IntentActions.screenOffFilter());
    }

    private void registerUserPresentReceiver() {
        registerReceiver(userPresentReceiver, IntentActions.lockReadyFilter());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        Log.i(TAG, "onDestroy");

        stopForeground(true);

        // Listening stops before the receivers are unregistered, so a late IDLE event cannot
        // register lockReceiver again on a service that is shutting down.
        if (telephonyManager != null && callStateListener != null)
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

        // During a call lockReceiver is already unregistered, and unregisterReceiver throws for a
        // receiver that is not registered; the wrapper logs that instead of failing.
        unregisterReceiverSafely(lockReceiver);
        unregisterReceiverSafely(userPresentReceiver);

        // The lock is held for at most five seconds after screen-off, so it may already have timed
        // out, and releasing a lock that is not held would throw.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        super.onDestroy();
    }

    private void unregisterReceiverSafely(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.i(TAG, "unregisterReceiver has thrown an exception");
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * inCall makes each call act only once. An incoming call goes RINGING then OFFHOOK, but only
     * the first of these hides the lock screen, sends ACTION_PHONE_CALL and unregisters
     * lockReceiver. IDLE acts only after such a call: it restores the lock screen if the saved
     * flag is true, and registers lockReceiver again so screen-off locking resumes.
     */
    public final class CallStateListener extends PhoneStateListener {

        private boolean inCall = false;

        @Override
        public synchronized void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (inCall) {
                    inCall = false;

                    AppLogger.log(isLockWasOn(getApplicationContext()));
                    if (isLockWasOn(getApplicationContext())) {
                        AppLogger.trace();
                        LockScreenController.getInstance().showLockScreen(getApplicationContext());
                    }
                    try {
                        // If this registration fails it is only logged, and screen-off locking
                        // stays off until onCreate runs again.
                        registerReceiver(lockReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                    } catch (Exception e) {
                        Log.i(TAG, "registerReceiver has thrown an exception at [call state changed => CALL_STATE_IDLE]");
                        Log.i(TAG, e.getMessage());
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                AppLogger.log("Phone:: CALL_STATE_RINGING");
                if (!inCall) {
                    sendBroadcast(new Intent(IntentActions.ACTION_PHONE_CALL));
                    inCall = true;
                    LockScreenController.getInstance().hideLockScreen(getApplicationContext());
                    unregisterReceiverSafely(lockReceiver);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                AppLogger.log("Phone:: CALL_STATE_OFFHOOK");
                if (!inCall) {
                    sendBroadcast(new Intent(IntentActions.ACTION_PHONE_CALL));
                    inCall = true;
                    LockScreenController.getInstance().hideLockScreen(getApplicationContext());
                    unregisterReceiverSafely(lockReceiver);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onScreenOff() {

        // The 5000 ms timeout makes the wake lock release itself even if nothing else calls
        // release.
        wakeLock.acquire(5000);

        AppLogger.trace();
        // The enabled state is saved as lockWasON at every screen-off, so a call arriving later
        // restores exactly this state when it ends.
        setLockWasOn(getApplicationContext(), AppPreferences.isLockscreenEnabled(getApplicationContext()));
        AppPreferences.setRootLayoutVisible(getApplicationContext(), true);

        if (AppPreferences.isLockscreenEnabled(getApplicationContext())) {
            LockScreenController.getInstance().showLockScreen(getApplicationContext());
        }
    }
}
