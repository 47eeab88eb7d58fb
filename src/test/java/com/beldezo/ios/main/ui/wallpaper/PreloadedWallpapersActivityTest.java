/*
 * Robolectric tests for PreloadedWallpapersActivity. The pick helper opens the grid for a
 * WallpaperType passed under "wallpaper.resource" and clicks one position. The tests then check
 * what was stored and whether the activity finished. A standard pick stores a resource Uri along
 * with a blurred copy written to a file. A premium pick without a purchase stores nothing and
 * opens InAppBilling instead.
 */
package com.beldezo.ios.main.ui.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.beldezo.ios.main.ui.settings.InAppBilling;
import com.beldezo.ios.main.ui.settings.WallpaperType;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreloadedWallpapersActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private PreloadedWallpapersActivity pick(WallpaperType type, int position) {
        // The activity reads the wallpaper type from this extra to decide which set the grid
        // shows.
        Intent intent = new Intent(app, PreloadedWallpapersActivity.class).putExtra("wallpaper.resource", type);
        PreloadedWallpapersActivity activity = Robolectric.buildActivity(PreloadedWallpapersActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.wallpapers_grid);
        // The position argument selects the item. The child view may be null if the row has not
        // been laid out.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return activity;
    }

    @Test
    public void pickedWallpaperIsStoredWithItsBlurredCopy() {
        PreloadedWallpapersActivity activity = pick(WallpaperType.STANDARD, 1);
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.drawable.wallpaper_standard_2,
                AppPreferences.getWallpaperImage(app));
        // The blurred copy is a file Uri, and a non-empty file proves it was actually written.
        String blurred = Uri.parse(AppPreferences.getBlurredWallpaperImage(app)).getPath();
        assertTrue(new File(blurred).length() > 0);
        assertTrue(activity.isFinishing());
        // The activity finishes with RESULT_OK, which tells its caller that a wallpaper was set.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void premiumWallpaperWithoutPremiumOpensPurchase() {
        PreloadedWallpapersActivity activity = pick(WallpaperType.PREMIUM, 0);
        // Without premium, the premium set opens purchase, stores no wallpaper and keeps the grid
        // open.
        assertEquals(InAppBilling.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppPreferences.getWallpaperImage(app));
        assertFalse(activity.isFinishing());
    }
}
