package com.caldano.lockscreentemplate.data;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayUtils {
    public static int getWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Use best available method to get height of display in pixels
     * @param display display to measure
     * @return height of the display
     */
    public static int getHeight(Display display) {
        // Real metrics include the area under system bars, while getSize leaves them out.
        if(ApiLevelUtils.supportsRealMetrics()) {
            return getRealHeight(display);
        } else
            return getSizeHeight(display);
    }

    /**
     * @return the larger of the display height and the system screen height
     */
    public static int getFullHeight(Display display) {
        // Takes whichever is taller, so the result is never below the height that either source
        // reports.
        return Math.max(getHeight(display), getSystemScreenHeight());
    }

    public static int getSystemScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getRealHeight(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getSizeHeight(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * One dp is one pixel at 160 dpi. At densityDpi 480, 16 dp gives 48 px.
     */
    public static float dpToPx(float dp, DisplayMetrics metrics) {
        return (dp * (metrics.densityDpi / 160f));
    }
}
