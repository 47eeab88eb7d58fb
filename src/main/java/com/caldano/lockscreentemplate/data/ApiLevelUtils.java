package com.caldano.lockscreentemplate.data;

import android.os.Build;

/**
 * API level checks, each named after the feature its callers branch on.
 */
public class ApiLevelUtils {

    private static boolean atLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    /** RemoteController (API 19); MusicManager checks isLollipop first, so this covers 19 and up. */
    public static boolean isKitKat() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isKitKatOrAbove() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    /** Media sessions (API 21) and up. */
    public static boolean isLollipop() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLollipopOrAbove() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** Settings.Global appeared in API 17. */
    public static boolean isGlobalSettingsAvailable() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /** Display.getRealMetrics appeared in API 17. */
    public static boolean supportsRealMetrics() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean supportsFingerprint() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /** MusicService reads media sessions, which appeared in API 21. */
    public static boolean supportsMusicService() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsRemoteController() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    /** NotificationListenerService appeared in API 18. */
    public static boolean supportsNotificationListener() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isNotificationListenerSupported() {
        return supportsNotificationListener();
    }

    public static boolean isSupported() {
        return supportsNotificationListener();
    }

    /** StatusBarNotification.getKey appeared in API 20. */
    public static boolean isNotificationKeySupported() {
        return atLeast(Build.VERSION_CODES.KITKAT_WATCH);
    }

    public static boolean usesNotificationKey() {
        return isNotificationKeySupported();
    }

    public static boolean hasNotificationKeys() {
        return isNotificationKeySupported();
    }
}
