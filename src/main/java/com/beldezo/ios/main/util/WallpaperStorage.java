package com.beldezo.ios.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.caldano.lockscreentemplate.data.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps a blurred copy of the chosen wallpaper for the screens drawn over it.
 */
public class WallpaperStorage {
    private static final String BLURRED_FILE = "wallpaper_blurred.png";
    /** The picture is shrunk by this factor and drawn back, which blurs it. */
    private static final int BLUR_FACTOR = 16;

    public static void save(Context context, String uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            Bitmap wallpaper = BitmapFactory.decodeStream(in);
            in.close();
            Bitmap small = Bitmap.createScaledBitmap(wallpaper,
                    Math.max(1, wallpaper.getWidth() / BLUR_FACTOR), Math.max(1, wallpaper.getHeight() / BLUR_FACTOR), true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, wallpaper.getWidth(), wallpaper.getHeight(), true);
            File file = new File(context.getFilesDir(), BLURRED_FILE);
            FileOutputStream out = new FileOutputStream(file);
            blurred.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            AppPreferences.setBlurredWallpaperImage(context, Uri.fromFile(file).toString());
        } catch (IOException | RuntimeException e) {
            Log.e("WallpaperStorage", "cannot store wallpaper " + uri, e);
        }
    }
}
