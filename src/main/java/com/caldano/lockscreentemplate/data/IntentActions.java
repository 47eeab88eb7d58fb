/*
 * Names the broadcasts and intent filters that the app's services and the lock view use to reach
 * each other and to hear system events. Request and cancel actions go toward NotificationService
 * with their payload under the matching EXTRA_ key. Posted and removed actions come back to the
 * lock view, both carrying the notification under EXTRA_NOTIFICATION. Each filter method builds a
 * new filter on every call.
 */
package com.caldano.lockscreentemplate.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;

/**
 * Broadcast actions between the notification service and the lock screen, and the filters the
 * services register.
 */
public class IntentActions {
    /**
     * Computed from the class's own package, giving "com.caldano.lockscreentemplate.data.", so
     * moving the class to another package changes every action and extra string below.
     */
    private static final String PREFIX = IntentActions.class.getPackage().getName() + ".";

    public static final String ACTION_NOTIFICATION_REQUEST = PREFIX + "ACTION_NOTIFICATION_REQUEST";
    public static final String EXTRA_NOTIFICATION_REQUEST = PREFIX + "EXTRA_NOTIFICATION_REQUEST";
    public static final String ACTION_NOTIFICATION_CANCEL = PREFIX + "ACTION_NOTIFICATION_CANCEL";
    public static final String EXTRA_NOTIFICATION_CANCEL = PREFIX + "EXTRA_NOTIFICATION_CANCEL";
    public static final String ACTION_NOTIFICATION_POSTED = PREFIX + "ACTION_NOTIFICATION_POSTED";
    public static final String ACTION_NOTIFICATION_REMOVED = PREFIX + "ACTION_NOTIFICATION_REMOVED";
    public static final String EXTRA_NOTIFICATION = PREFIX + "EXTRA_NOTIFICATION";
    public static final String ACTION_PHONE_CALL = PREFIX + "ACTION_PHONE_CALL";

    /** The actions AbstractLockScreenService's time and battery receiver handles. */
    public static IntentFilter getSystemEventFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_TIME_TICK arrives once a minute and, like screen-off, only reaches receivers
        // registered in code, not ones declared in the manifest.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    /**
     * Covers the three Wi-Fi broadcasts: Wi-Fi turning on or off, signal strength changes and
     * network connection changes.
     */
    public static IntentFilter getWifiStateFilter() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }

    public static IntentFilter screenOffFilter() {
        return new IntentFilter(Intent.ACTION_SCREEN_OFF);
    }

    /**
     * ACTION_USER_PRESENT is sent once the user gets past the system keyguard.
     */
    public static IntentFilter lockReadyFilter() {
        return new IntentFilter(Intent.ACTION_USER_PRESENT);
    }

    /**
     * The signature permission, declared in the manifest, that the notification broadcasts' senders
     * and receivers must hold, so only this app's own parts exchange them.
     */
    public static String notificationPermission(Context context) {
        // For a package "com.example.app" this returns
        // "com.example.app.permission.NOTIFICATION_BROADCAST"; it must equal the manifest
        // declaration exactly, or permission-guarded receivers get nothing.
        return context.getPackageName() + ".permission.NOTIFICATION_BROADCAST";
    }

    /** What NotificationService answers: requests for the allowed packages and cancels. */
    public static IntentFilter notificationActionFilter() {
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_REQUEST);
        filter.addAction(ACTION_NOTIFICATION_CANCEL);
        return filter;
    }

    /** What the lock screen receives from NotificationService. */
    public static IntentFilter notificationFilter() {
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_POSTED);
        filter.addAction(ACTION_NOTIFICATION_REMOVED);
        return filter;
    }

    /**
     * The posted and removed intents differ only in action, so a receiver must check getAction to
     * tell them apart before reading EXTRA_NOTIFICATION.
     */
    public static Intent notificationPostedIntent(BaseNotification notification) {
        return new Intent(ACTION_NOTIFICATION_POSTED).putExtra(EXTRA_NOTIFICATION, notification);
    }

    public static Intent notificationRemovedIntent(BaseNotification notification) {
        return new Intent(ACTION_NOTIFICATION_REMOVED).putExtra(EXTRA_NOTIFICATION, notification);
    }
}
