/*
 * Shows a subclass-built lock view as a system overlay window from a foreground service, and keeps
 * it updated with time, date, battery, Wi-Fi and cell-signal changes. onCreate posts setup to the
 * handler. Without overlay permission, that setup opens NoDrawOverlayPermissionActivity and stops.
 * Otherwise initLockScreen adds the view, turns off auto-rotate, and registers receivers, an alarm
 * observer, a phone listener and, if wake is enabled, the light sensor. The view calls back
 * through LockScreenCallback: onUnlock fires the unlock targets and dismisses, and onWakeRequest
 * may wake the screen. dismissLock removes the view, restores rotation and stops the service, and
 * onDestroy unregisters the rest.
 */
package com.caldano.lockscreentemplate.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.logging.core.AppLogger;
import com.caldano.lockscreentemplate.R;
import com.caldano.lockscreentemplate.activity.NoDrawOverlayPermissionActivity;
import com.caldano.lockscreentemplate.debug.DebugLogger;
import com.caldano.lockscreentemplate.callback.LockScreenCallback;
import com.caldano.lockscreentemplate.data.ApiLevelUtils;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.data.BatteryUtils;
import com.caldano.lockscreentemplate.data.IntentActions;
import com.caldano.lockscreentemplate.data.OverlayWindowHelper;
import com.caldano.lockscreentemplate.data.PermissionUtils;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;
import com.caldano.lockscreentemplate.receiver.PhoneSignalListener;
import com.caldano.lockscreentemplate.receiver.PhoneSignalListener.CellInfoListener;
import com.caldano.lockscreentemplate.ui.view.LockScreenView;

/**
 * Subclasses supply only createLockView; showing, updating and dismissing the overlay all happen
 * here.
 */
public abstract class AbstractLockScreenService extends Service implements
		LockScreenCallback, CellInfoListener {

	private static final String TAG = "a";
	/**
	 * A start intent carrying this extra as true calls dismissLock(true), which leaves
	 * LockScreenService's lock-was-on flag as it is.
	 */
	public static final String EXTRA_SHOULD_VIEW_SERVICE_STOP = AbstractLockScreenService.class
			.getCanonicalName() + ".EXTRA_SHOULD_VIEW_SERVICE_STOP";
	/**
	 * Created without an explicit Looper, so it runs on the thread that constructs the service. It
	 * carries the deferred setup and the AlarmObserver callbacks, and dismissLock empties its
	 * queue.
	 */
	private Handler handler = new Handler();

    private LockScreenView lockView;
    /**
     * True only from the end of initLockScreen until dismissLock; it gates the vibration in
     * removeLock and the view and rotation cleanup in onDestroy.
     */
    private boolean lockActive;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
	private boolean vibrateEnabled;
	private Vibrator vibrator;
	private BroadcastReceiver systemEventReceiver;
	private AlarmObserver alarmObserver;
	protected Intent unlockIntent;
	protected PendingIntent unlockPendingIntent;
	private PowerManager.WakeLock wakeLock;
	private boolean wakeEnabled ;
	private CellInfo cellInfo;
	private WifiManager wifiManager;
	private final WifiSignalReceiver wifiReceiver = new WifiSignalReceiver();
	private SensorEventListener lightListener ;
	private Sensor lightSensor;
	/**
	 * Static, so every instance shares the last reading. It starts at 0, which keeps
	 * acquireWakeLock from waking the screen until a reading above 2 arrives.
	 */
	private static float lightLevel;
	private SensorManager sensorManager ;
	private PhoneSignalListener phoneSignalListener;

    public void onCreate(){
        super.onCreate();

        Log.e(TAG, "onCreate: "+ Long.toString(System.nanoTime()));

		logger = new DebugLogger(TAG);
		// Posting defers the permission check and setup until after onCreate returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!PermissionUtils.canDrawOverlays(getApplicationContext())) {
					Intent intent = new Intent(AbstractLockScreenService.this, NoDrawOverlayPermissionActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// No view exists yet, so dismissLock only clears the lock-was-on flag and
					// stops the service; rotation is untouched because lockView is null.
					dismissLock(false);
				} else {
					initLockScreen();
				}
			}

		});
		logger.log("end onCreate");
	}

	private void registerLightSensor() {
		lightListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				lightLevel = event.values[0];
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		sensorManager.registerListener(lightListener, lightSensor,
				SensorManager.SENSOR_DELAY_FASTEST);

	}

	DebugLogger logger;

	private void initLockScreen() {
		logger.log("start init");
		// Makes this a foreground service under notification id 111, with a transparent icon.
		startForeground(111, new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_transparent)
				.setContentText("Lock Screen is enabled").build());

		// Must run before the view is shown: it saves the user's auto-rotate value and turns
		// rotation off; dismissLock (or onDestroy) restores the saved value.
		saveAndDisableAutoRotate();

		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);

		layoutParams = OverlayWindowHelper.getLayoutParams();

		lockView = createLockView(getApplicationContext(), this);

		// Relies on the overlay permission checked in onCreate; the view stays above other windows
		// until removeLockView.
		windowManager.addView(lockView, layoutParams);

		applySystemUiVisibility();

		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				WIFI_SERVICE);

		// set settings
		vibrateEnabled = AppPreferences
				.isVibrationEnabled(getApplicationContext());
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		wakeEnabled = AppPreferences.isWakelockEnabled(getApplicationContext());

		registerSystemReceiver();

		registerAlarmObserver(handler);

		listenPhoneState();

		registerWifiReceiver();

		// Set only after every registration above has succeeded, so a failure there leaves it
		// false.
		lockActive = true;
		logger.log("end init");

		if (wakeEnabled) {
			registerLightSensor();
		}
	}

	private void registerWifiReceiver() {
		registerReceiver(wifiReceiver, IntentActions.getWifiStateFilter());
	}

	private void unregisterWifiReceiver() {
		try {
			// Unregistering a receiver that was never registered throws, as when the service stops
			// before initLockScreen ran; the exception is printed and dropped.
			unregisterReceiver(wifiReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "start: "+ System.currentTimeMillis());



		if (intent != null
				&& intent.getBooleanExtra(EXTRA_SHOULD_VIEW_SERVICE_STOP,
						false)) {
			dismissLock(true);
		}
		return START_NOT_STICKY;
	}

	public void onDestroy() {

        Log.d(TAG, "onDestroy: "+ System.currentTimeMillis());

		unregisterWifiReceiver();
		unregisterSystemReceiver();

		unregisterAlarmObserver();

		releaseWakeLock();
		// Vibrates only if the lock is still active, as when the service is stopped without
		// dismissLock.
		removeLock();
		// Stopped without dismissLock (by stopService, say): the view and rotation go back here.
		if (lockActive) {
			removeLockView();
			setAutoRotateMode();
		}

		// The light listener exists only when wake was enabled at init.
		if (sensorManager != null & lightListener != null) {
			sensorManager.unregisterListener(lightListener);
		}
		// LISTEN_NONE stops the signal-strength updates requested in listenPhoneState.
		if (phoneSignalListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneSignalListener,
					PhoneStateListener.LISTEN_NONE);
		}

		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void applySystemUiVisibility() {
		// Immersive flags are set from KitKat up to, but not including, Android O.
		if (ApiLevelUtils.isKitKatOrAbove() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
			lockView.setSystemUiVisibility(OverlayWindowHelper
					.getImmersiveUiFlags());
		}
	}

	/**
	 * Clears lockActive so the later removeLock call in onDestroy does not vibrate (a user's
	 * unlock has vibrated already, in onUnlock). Removing the
	 * handler callbacks also drops the deferred init if it has not run. stopSelf leads to
	 * onDestroy.
	 */
	private void dismissLock(boolean lockWasOn) {
		removeLockView();
		lockActive = false;
		AppLogger.log("lockWasOn " + lockWasOn);
		// Only a false argument clears LockScreenService's lock-was-on flag; a stop through
		// EXTRA_SHOULD_VIEW_SERVICE_STOP passes true and keeps it.
		if (!lockWasOn) {
			LockScreenService.setLockWasOn(getApplicationContext(), false);
		}
        setAutoRotateMode();
		handler.removeCallbacksAndMessages(null);
		stopSelf();
	}

	/**
	 * Only vibrates, for 200 ms, and only while the lock is active with vibration enabled;
	 * removeLockView takes the view away.
	 */
	public final void removeLock() {
		Log.d(TAG, "removeLock: ");
		if (lockActive && vibrateEnabled) {
			vibrator.vibrate(200);
		}
	}

	/**
	 * Whether the screen actually wakes is decided in acquireWakeLock.
	 */
	public void onWakeRequest() {
		acquireWakeLock();
	}

	/**
	 * Without WRITE_SETTINGS nothing is saved or changed. Otherwise the current rotation (0 if
	 * unset) is stored, and rotation is switched off only if it was on. For example, a stored 1
	 * leads to 0 being written, and setAutoRotateMode later writes the 1 back.
	 */
	private void saveAndDisableAutoRotate() {
		if (PermissionUtils.hasWriteSettingsPermission(getApplicationContext())) {
			int userAutoRotateMode = Settings.System.getInt(
					getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			AppPreferences.setAutoRotate(getApplicationContext(),userAutoRotateMode);
			if (userAutoRotateMode == 1) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
			}
		}
	}

    private void setAutoRotateMode() {
		Log.d(TAG, "setUserAutoRotateMode: ");
			// lockView is set once initLockScreen has saved the rotation; without it nothing of this
			// session is there to restore.
			if (lockView != null && PermissionUtils.hasWriteSettingsPermission(getApplicationContext())) {
				// Writes back whatever saveAndDisableAutoRotate stored, even 0.
				int mode = AppPreferences.getAutoRotate(getApplicationContext());
				Log.d(TAG, "chamge! " + mode);
				Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, mode);
			}
	}

	private void removeLockView() {
		// The isShown check keeps a view that was never added, or was already removed, out of
		// removeView, which throws for a view not attached to the window manager.
		if (lockView != null && lockView.isShown()) {
			windowManager.removeView(lockView);
		}
	}

	private void registerSystemReceiver() {
		// Sends time, date, battery and power events to TimeBatteryReceiver.
		systemEventReceiver = new TimeBatteryReceiver();
		registerReceiver(systemEventReceiver, IntentActions.getSystemEventFilter());
	}

	private void unregisterSystemReceiver() {
		if (systemEventReceiver != null) {
			unregisterReceiver(systemEventReceiver);
			systemEventReceiver = null;
		}
	}

	/**
	 * Watches NEXT_ALARM_FORMATTED and its descendant URIs, with callbacks run on the given
	 * handler.
	 */
	protected void registerAlarmObserver(Handler handler) {

		alarmObserver = new AlarmObserver(handler);
		Uri alarmUri = Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED);
		getContentResolver().registerContentObserver(alarmUri, true,
				alarmObserver);
	}

	void unregisterAlarmObserver() {
		if (alarmObserver != null) {
			getContentResolver().unregisterContentObserver(alarmObserver);
			alarmObserver = null;
		}

	}

    @SuppressLint("NewApi") protected void acquireWakeLock() {
		Log.e(TAG, "wakeLock: ");
		try {
			// A reading of 2 or less, such as a covered sensor, skips waking; a reading of 50
			// passes when wake is enabled.
			if (!wakeEnabled || lightLevel <= 2) {
				return;
			}
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// screenOff is true when the device is not interactive, so only a screen that is off
			// gets woken.
			boolean screenOff = ApiLevelUtils.isLollipopOrAbove() ? !pm
					.isInteractive() : !pm.isScreenOn();

			if (screenOff) {
				// Created once and reused; ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen
				// on.
				if (wakeLock == null)
					wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

				// The 100 ms timeout makes the lock release itself, so each request lights the
				// screen only briefly.
				if (!wakeLock.isHeld())
					wakeLock.acquire(100L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	} 

	private void releaseWakeLock() {
		try {
			if (wakeLock != null) {
				// The reference is cleared only while the lock is held; a lock that timed out
				// keeps its object for reuse.
				if (wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void listenPhoneState() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// This service is passed both as context and as the CellInfoListener that receives
		// onCellInfoChanged.
		phoneSignalListener = new PhoneSignalListener(this, this, telephonyManager);
		telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	private void updateBattery(Intent intent) {
		// A missing sticky intent ends in a NullPointerException, which is printed and leaves the
		// view unchanged.
		try {
			// Power connected and disconnected intents carry no battery extras, so the sticky
			// ACTION_BATTERY_CHANGED intent is fetched by registering a null receiver.
			if (!intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				intent = registerReceiver(null, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
			}

			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean charging = BatteryUtils.isCharging(status);

			// Level over scale gives the fraction shown: level 45 with scale 100 yields 0.45.
			lockView.setBatteryLevel((float) level / (float) scale, charging);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private class WifiSignalReceiver extends BroadcastReceiver {

		/**
		 * 5 stands for Wi-Fi not enabled; calculateSignalLevel with 5 levels returns 0 to 4, so it
		 * never clashes with a real level.
		 */
		private int signalLevel = 5;

		@Override
		public void onReceive(Context context, Intent intent) {
			int wifiState = wifiManager.getWifiState();
			int currentLevel = 5;
			if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				currentLevel = WifiManager.calculateSignalLevel(
						wifiInfo.getRssi(), 5);
			}

			// The view changes only on a new level, e.g. 5 to 3 when Wi-Fi comes on.
			if (signalLevel != currentLevel) {
				signalLevel = currentLevel;
				lockView.setSignalLevel(signalLevel);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCellInfoChanged(CellInfo info) {

		if (info == null) {
			// A null report becomes a fixed CellInfo(2, "") so the view always gets a value.
			info = new CellInfo(2, "");
		}

		// The view is updated only when the cell info actually changes. A copy is kept, since
		// PhoneSignalListener updates and passes the same instance each time.
		if (cellInfo == null || !cellInfo.equals(info)) {
			cellInfo = new CellInfo(info.level, info.operator);
			lockView.setCellInfo(cellInfo);
		}

	}

	/**
	 * Any change to the next-alarm setting dismisses the lock and clears the lock-was-on flag.
	 */
	private class AlarmObserver extends ContentObserver {

		public AlarmObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			dismissLock(false);
			super.onChange(selfChange);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}
	}

	private final class TimeBatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Time changes and the per-minute tick refresh the clock, and a date change refreshes
			// the date. Every battery or power event re-reads the battery.
			switch (intent.getAction()) {
			case Intent.ACTION_TIME_CHANGED:
			case Intent.ACTION_TIMEZONE_CHANGED:
			case Intent.ACTION_TIME_TICK:
				lockView.updateTime();
				break;

			case Intent.ACTION_DATE_CHANGED:
				lockView.updateDate();
				break;

			case Intent.ACTION_BATTERY_CHANGED:
				updateBattery(intent);
				break;
			case Intent.ACTION_POWER_CONNECTED:
				updateBattery(intent);
				break;
			case Intent.ACTION_POWER_DISCONNECTED:
				updateBattery(intent);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onUnlock() {
		// Vibrates while the lock is still active; dismissLock clears lockActive.
		removeLock();
		// When both targets are set, the activity starts before the pending intent is sent.
		if (unlockIntent != null) {
			startUnlockIntent();
		}

		if (unlockPendingIntent != null) {
			sendUnlockPendingIntent();
		}

		dismissLock(false);
	}

	public void startUnlockIntent() {
		try {
			// setFlags replaces any flags already on the intent; NEW_TASK is needed to start an
			// activity from a service.
			unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(unlockIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendUnlockPendingIntent() {
		try {
			// A cancelled pending intent throws; the exception is printed and the unlock goes on.
			unlockPendingIntent.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUnlockIntent(Intent intent) {
		this.unlockIntent = intent;
	}

	@Override
	public void setUnlockPendingIntent(PendingIntent pendingIntent) {
		this.unlockPendingIntent = pendingIntent;
	}

	/**
	 * Called once from initLockScreen with the application context and this service as callback;
	 * the returned view is added to the window as is.
	 */
	protected abstract LockScreenView createLockView(Context context,
			LockScreenCallback callback);
}
