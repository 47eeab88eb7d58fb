/*
 * Answers whether the app may draw over other apps and change system settings. On M and later it
 * asks Settings; the version test comes first, so those M-only calls never run on older devices.
 */
package com.caldano.lockscreentemplate.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Both permissions are granted at install time below Android M.
 */
public class PermissionUtils {

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasWriteSettingsPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }
}
