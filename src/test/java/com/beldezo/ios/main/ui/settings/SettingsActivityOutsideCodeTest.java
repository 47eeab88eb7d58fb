/*
 * Robolectric tests follow SettingsActivity through work that leaves the activity. One test picks
 * a gallery image, runs it through the real UCropActivity and checks the stored wallpaper. The
 * other feeds the feature menu from a properties file named by a system property. Both tests start
 * the screen through startSettings, which also drains the main looper so that posted work has
 * finished before anything is asserted.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.phonex.ios12.locker.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Settings jobs that run through the stand-ins in stubs/: uCrop and Firebase remote config. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityOutsideCodeTest {
    /**
     * JUnit gives each test a fresh directory for the picked image and the config file, and
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void galleryWallpaperIsCroppedToTheScreenAndStored() throws Exception {
        // The picked picture is 800x600, a ratio of 1.33. The ratio check below compares the
        // stored image with the window, not with this file.
        File picked = folder.newFile("picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SettingsActivity settings = startSettings();
        ShadowActivity shadow = shadowOf(settings);

        // The test answers the gallery request with RESULT_OK and the file's Uri, as a user's
        // choice would. That reply makes the activity start the crop intent that is read next.
        settings.pickWallpaperFromGallery();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivity();
        // The crop activity is really built with the intent settings produced. Its own result code
        // and intent are handed back, which closes the round trip.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop).setup().get());
        shadow.receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());

        // The stored wallpaper is a Uri string, so its path is taken before the file is decoded.
        Bitmap wallpaper = BitmapFactory.decodeFile(Uri.parse(AppPreferences.getWallpaperImage(settings)).getPath());
        View screen = settings.getWindow().getDecorView();
        // The tolerance of 0.01 absorbs pixel rounding. For example, a 320x470 window gives 0.681,
        // and a 545x800 crop gives 0.681 as well.
        assertEquals((float) screen.getWidth() / screen.getHeight(),
                (float) wallpaper.getWidth() / wallpaper.getHeight(), 0.01f);
        assertFalse(AppPreferences.getBlurredWallpaperImage(settings).isEmpty());
    }

    @Test
    public void featureMenuShowsTheRemoteConfigsOptionsAndHidesWithoutIt() throws Exception {
        File config = folder.newFile("remote.properties");
        // The option2 entry names the package of the app's own R class. The test expects that row
        // to be hidden, and option3 to be hidden because it is absent.
        Files.write(config.toPath(), ("option1txt=Weather\noption1url=com.example.weather\n"
                + "option2txt=Own\noption2url=com.phonex.ios12.locker\n").getBytes());
        // The property has to be set before startSettings, because it is read while the activity
        // starts.
        System.setProperty("remoteconfig.file", config.getPath());
        try {
            SettingsActivity settings = startSettings();
            assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_features_menu).getVisibility());
            assertEquals("Weather", ((TextView) settings.findViewById(R.id.settings_features_option1txt)).getText());
            assertEquals(View.GONE, settings.findViewById(R.id.settings_features_option2).getVisibility());
            assertEquals(View.GONE, settings.findViewById(R.id.settings_features_option3).getVisibility());
            settings.findViewById(R.id.settings_features_option1).performClick();
            // The referrer value "utm_source=features" arrives URL-encoded, with "=" written as
            // "%3D".
            assertEquals("market://details?id=com.example.weather&referrer=utm_source%3Dfeatures",
                    shadowOf(settings).getNextStartedActivity().getDataString());
        } finally {
            // The property is cleared in finally, so a failing assertion does not leak the config
            // file into later tests.
            System.clearProperty("remoteconfig.file");
        }
        // With no config file, the whole menu is expected to be GONE.
        assertEquals(View.GONE, startSettings().findViewById(R.id.settings_features_menu).getVisibility());
    }

    private static SettingsActivity startSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling runs the tasks that were posted during setup, so views show their final state.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }
}
