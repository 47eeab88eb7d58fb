/*
 * Builds full-screen, translucent WindowManager layout parameters for overlay windows, and the
 * system UI flags for an immersive view. Each parameter object is created once when the class
 * loads. Static blocks add an animation style, top gravity and a sensor-independent orientation to
 * some of them. getLayoutParams picks one object by Android version.
 */
package com.caldano.lockscreentemplate.data;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.caldano.lockscreentemplate.R;

public class OverlayWindowHelper {

    /**
     * 21497089: HARDWARE_ACCELERATED | DISMISS_KEYGUARD | SHOW_WHEN_LOCKED
     * | FULLSCREEN | LAYOUT_IN_SCREEN | ALLOW_LOCK_WHILE_SCREEN_ON
     * */
    private static final WindowManager.LayoutParams legacyParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
            21497089,
            PixelFormat.TRANSLUCENT
    );

    /**
     * 21497095: the legacy flags plus DIM_BEHIND | BLUR_BEHIND
     * */
    private static final WindowManager.LayoutParams oreoParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            21497095,
            PixelFormat.TRANSLUCENT
    );
    static {
        // These settings are applied once at class load, and only to the legacy object.
        legacyParams.windowAnimations = R.style.WindowAnimation;
        legacyParams.gravity = Gravity.TOP;
        legacyParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    }

    /**
     * Returns the same shared static object on every call, so any change a caller makes to it
     * carries over to later callers. Android O and later get the TYPE_APPLICATION_OVERLAY object,
     * and older versions get the TYPE_SYSTEM_ERROR one.
     */
    public static WindowManager.LayoutParams getLayoutParams() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return oreoParams;
        } else
            return legacyParams;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getImmersiveUiFlags() {
        // Sticky immersive mode, together with the fullscreen and hide-navigation flags, hides
        // both system bars; a swipe shows them briefly before they hide again. The LAYOUT_ flags
        // lay content out as if the bars were absent, so it does not shift when they appear.
        return
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * 16778497: HARDWARE_ACCELERATED | FULLSCREEN | LAYOUT_IN_SCREEN | ALLOW_LOCK_WHILE_SCREEN_ON
     * */
    private static final WindowManager.LayoutParams inputParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
            16778497,
            PixelFormat.TRANSLUCENT
    );
    static {
        // Makes the window pan instead of resize when the soft keyboard opens, so the focused
        // field stays in view.
        inputParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        inputParams.windowAnimations = R.style.WindowAnimation;
        inputParams.gravity = Gravity.TOP;
        inputParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    }

    private static final WindowManager.LayoutParams alertParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            21497089,
            PixelFormat.TRANSLUCENT);
    static {
        alertParams.windowAnimations = R.style.WindowAnimation;
        alertParams.gravity = Gravity.TOP;
        alertParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    }
}
