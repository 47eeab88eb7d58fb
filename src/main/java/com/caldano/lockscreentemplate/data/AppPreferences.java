package com.caldano.lockscreentemplate.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.caldano.lockscreentemplate.domain.security.SecurityType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The lock screen's settings, one SharedPreferences key each.
 */
public class AppPreferences {
    private static final String FILE_NAME = "lockscreen_preferences";

    public static final String unlockDirectionKey = "unlockDirection";
    private static final String allowedApplicationsKey = "allowedApplications";
    private static final String autoRotateKey = "autoRotate";
    private static final String wallpaperImageKey = "wallpaperImage";
    private static final String blurredWallpaperImageKey = "blurredWallpaperImage";
    private static final String forgottenEmailKey = "forgottenEmail";
    private static final String notificationStyleKey = "notificationStyle";
    private static final String securityTypeKey = "securityType";
    private static final String securityPinKey = "securityPin";
    private static final String securityPatternKey = "securityPattern";
    private static final String pinStyleKey = "pinStyle";
    private static final String textFontKey = "textFont";
    private static final String hourFormat24Key = "24HourFormat";
    private static final String fingerprintSecurityKey = "fingerprintSecurity";
    private static final String firstTimeKey = "firstTime";
    private static final String hideSensitiveNotificationsKey = "hideSensitiveNotifications";
    private static final String lockscreenEnabledKey = "lockscreenEnabled";
    private static final String quickReplyKey = "quickReply";
    private static final String quickReplySmsKey = "quickReplySms";
    private static final String rootLayoutVisibleKey = "rootLayoutVisible";
    private static final String roundedCornersKey = "roundedCorners";
    private static final String showPremiumDialogKey = "showPremiumDialog";
    private static final String vibrationEnabledKey = "vibrationEnabled";
    private static final String wakelockEnabledKey = "wakelockEnabled";

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = prefs(context);
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // allowed applications

    /** A copy: the set SharedPreferences returns must not be changed. */
    public static Set<String> getAllowedApplications(Context context) {
        return new HashSet<>(prefs(context).getStringSet(allowedApplicationsKey, new HashSet<String>()));
    }

    private static void setAllowedApplications(Context context, Set<String> packages) {
        prefs(context).edit().putStringSet(allowedApplicationsKey, packages).apply();
    }

    public static void addAllowedApplication(Context context, String packageName) {
        Set<String> packages = getAllowedApplications(context);
        packages.add(packageName);
        setAllowedApplications(context, packages);
    }

    public static void addAllowedApplications(Context context, Collection<String> packageNames) {
        Set<String> packages = getAllowedApplications(context);
        packages.addAll(packageNames);
        setAllowedApplications(context, packages);
    }

    public static void removeAllowedApplication(Context context, String packageName) {
        Set<String> packages = getAllowedApplications(context);
        packages.remove(packageName);
        setAllowedApplications(context, packages);
    }

    public static void removeAllowedApplications(Context context, Collection<String> packageNames) {
        Set<String> packages = getAllowedApplications(context);
        packages.removeAll(packageNames);
        setAllowedApplications(context, packages);
    }

    // security

    /** Unset, it is an empty (UNDEFINED) configuration. */
    public static SecurityConfig getSecurityConfig(Context context) {
        SharedPreferences preferences = prefs(context);
        String type = preferences.getString(securityTypeKey, SecurityType.UNDEFINED.name());
        String pinStyle = preferences.getString(pinStyleKey, null);
        return new SecurityConfig(preferences.getString(securityPatternKey, ""),
                preferences.getString(securityPinKey, ""),
                SecurityType.valueOf(type),
                pinStyle == null ? null : PinStyle.valueOf(pinStyle));
    }

    public static void setSecurityConfig(Context context, SecurityConfig config) {
        SecurityType type = config.getSecurityType() == null ? SecurityType.UNDEFINED : config.getSecurityType();
        PinStyle pinStyle = config.getPinStyleType();
        prefs(context).edit()
                .putString(securityTypeKey, type.name())
                .putString(securityPinKey, config.getPin())
                .putString(securityPatternKey, config.getPattern())
                .putString(pinStyleKey, pinStyle == null ? null : pinStyle.name())
                .apply();
    }

    public static boolean isFingerprintSecurity(Context context) {
        return getBoolean(context, fingerprintSecurityKey, false);
    }

    public static void setFingerprintSecurity(Context context, boolean enabled) {
        putBoolean(context, fingerprintSecurityKey, enabled);
    }

    public static String getForgottenEmail(Context context) {
        return getString(context, forgottenEmailKey);
    }

    public static void setForgottenEmail(Context context, String email) {
        putString(context, forgottenEmailKey, email);
    }

    // look

    public static int getNotificationStyle(Context context, int defaultStyle) {
        return prefs(context).getInt(notificationStyleKey, defaultStyle);
    }

    public static void setNotificationStyle(Context context, int style) {
        prefs(context).edit().putInt(notificationStyleKey, style).apply();
    }

    public static int getTextFont(Context context, int defaultFont) {
        return prefs(context).getInt(textFontKey, defaultFont);
    }

    public static void setTextFont(Context context, int font) {
        prefs(context).edit().putInt(textFontKey, font).apply();
    }

    public static boolean is24HourFormat(Context context) {
        return getBoolean(context, hourFormat24Key, false);
    }

    public static void set24HourFormat(Context context, boolean enabled) {
        putBoolean(context, hourFormat24Key, enabled);
    }

    /** Uri of the chosen wallpaper, "" when none was chosen. */
    public static String getWallpaperImage(Context context) {
        return getString(context, wallpaperImageKey);
    }

    public static void setWallpaperImage(Context context, String uri) {
        putString(context, wallpaperImageKey, uri);
    }

    /** Uri of the blurred copy of the wallpaper, "" when none was stored. */
    public static String getBlurredWallpaperImage(Context context) {
        return getString(context, blurredWallpaperImageKey);
    }

    public static void setBlurredWallpaperImage(Context context, String uri) {
        putString(context, blurredWallpaperImageKey, uri);
    }

    public static boolean isRoundedCorners(Context context) {
        return getBoolean(context, roundedCornersKey, false);
    }

    public static void setRoundedCorners(Context context, boolean enabled) {
        putBoolean(context, roundedCornersKey, enabled);
    }

    public static boolean isUnlockDirection(Context context) {
        return getBoolean(context, unlockDirectionKey, false);
    }

    public static void setUnlockDirection(Context context, boolean enabled) {
        putBoolean(context, unlockDirectionKey, enabled);
    }

    public static void setRootLayoutVisible(Context context, boolean visible) {
        putBoolean(context, rootLayoutVisibleKey, visible);
    }

    // behaviour

    public static boolean isFirstTime(Context context) {
        return getBoolean(context, firstTimeKey, true);
    }

    public static void setFirstTime(Context context, boolean firstTime) {
        putBoolean(context, firstTimeKey, firstTime);
    }

    public static boolean isLockscreenEnabled(Context context) {
        return getBoolean(context, lockscreenEnabledKey, false);
    }

    public static void setLockscreenEnabled(Context context, boolean enabled) {
        putBoolean(context, lockscreenEnabledKey, enabled);
    }

    public static int getAutoRotate(Context context) {
        return prefs(context).getInt(autoRotateKey, 0);
    }

    public static void setAutoRotate(Context context, int mode) {
        prefs(context).edit().putInt(autoRotateKey, mode).apply();
    }

    public static boolean isVibrationEnabled(Context context) {
        return getBoolean(context, vibrationEnabledKey, false);
    }

    public static void setVibrationEnabled(Context context, boolean enabled) {
        putBoolean(context, vibrationEnabledKey, enabled);
    }

    public static boolean isWakelockEnabled(Context context) {
        return getBoolean(context, wakelockEnabledKey, false);
    }

    public static void setWakelockEnabled(Context context, boolean enabled) {
        putBoolean(context, wakelockEnabledKey, enabled);
    }

    public static boolean isHideSensitiveNotifications(Context context) {
        return getBoolean(context, hideSensitiveNotificationsKey, false);
    }

    public static boolean isQuickReply(Context context) {
        return getBoolean(context, quickReplyKey, false);
    }

    public static void setQuickReply(Context context, boolean enabled) {
        putBoolean(context, quickReplyKey, enabled);
    }

    public static boolean isQuickReplySms(Context context) {
        return getBoolean(context, quickReplySmsKey, false);
    }

    public static void setQuickReplySms(Context context, boolean enabled) {
        putBoolean(context, quickReplySmsKey, enabled);
    }

    public static void setShowPremiumDialog(Context context, boolean show) {
        putBoolean(context, showPremiumDialogKey, show);
    }
}
