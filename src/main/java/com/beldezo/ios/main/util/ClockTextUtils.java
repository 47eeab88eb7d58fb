package com.beldezo.ios.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldano.lockscreentemplate.data.AppPreferences;

/**
 * Sizes of the lock screen clock and date for the chosen font: thin fonts are drawn larger,
 * wide ones smaller, so the clock keeps about the same width.
 */
public class ClockTextUtils {
    private static final String FILE_NAME = "clock_text";
    private static final String clockSizeKey = "clockSize";
    private static final String dateSizeKey = "dateSize";
    /** Clock size in sp per font, in SettingsManager.getFont's order. */
    private static final float[] CLOCK_SIZES = {80, 76, 64, 88, 72, 60, 80, 72, 68};

    /** Stores the sizes for the font now chosen. */
    public static void applyClockTextSizes(Context context) {
        int font = AppPreferences.getTextFont(context, 7);
        float clockSize = font >= 0 && font < CLOCK_SIZES.length ? CLOCK_SIZES[font] : 72;
        prefs(context).edit()
                .putFloat(clockSizeKey, clockSize)
                .putFloat(dateSizeKey, clockSize / 4)
                .apply();
    }

    public static float getClockTextSize(Context context) {
        return prefs(context).getFloat(clockSizeKey, 72);
    }

    public static float getDateTextSize(Context context) {
        return prefs(context).getFloat(dateSizeKey, 18);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
