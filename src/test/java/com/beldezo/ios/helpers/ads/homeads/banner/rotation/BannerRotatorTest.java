/*
 * Tests the settings screen's banner, whose ad list comes from the local promo server on port 80.
 * Each startSettings builds a fresh SettingsActivity, and shownTitle waits for the banner and
 * reads its title, so successive calls trace the rotation. Preferences persist between calls
 * within a test, which is why the ads update time is set to 0 to force a new fetch after the
 * served data change. After each test, stopServer clears PlayStoreStandIn's bought items and stops
 * any running server so port 80 is free again.
 */
package com.beldezo.ios.helpers.ads.homeads.banner.rotation;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.beldezo.ios.main.ui.settings.SettingsActivity;
import com.beldezo.ios.main.util.Preferences;
import com.phonex.ios12.locker.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import promo.PromoServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen's banner, fed by the promo server stand-in on port 80 (stubs/hosts points
 * ads-server.example at it).
 */
@RunWith(RobolectricTestRunner.class)
public class BannerRotatorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so stopServer can stop it after a failed assertion; nulled after a manual
     * stop so it isn't stopped twice.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        PlayStoreStandIn.clearForTest();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void showsRotatesClosesAndFallsBackToTheSavedList() throws Exception {
        server = PromoServer.start(new File("stubs/promo"), 80);
        // The test expects Locker One on the first two openings and Locker Two on the third, so
        // the title changes only after repeated showings.
        assertEquals("Locker One", shownTitle(startSettings()));
        assertEquals("Locker One", shownTitle(startSettings()));
        Activity settings = startSettings();
        assertEquals("Locker Two", shownTitle(settings));

        settings.findViewById(R.id.home_ad_container_download).performClick();
        assertEquals("market://details?id=com.example.locker.two",
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.home_ad_container_close).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.home_ad_settings_banner).getVisibility());

        // With the server gone and the update time zeroed, a refresh is due but cannot succeed, so
        // the banner must come from the list saved earlier and still shows Locker Two.
        server.stop(0);
        server = null;
        Preferences.setAdsUpdateTime(app, 0);
        assertEquals("Locker Two", shownTitle(startSettings()));
    }

    @Test
    public void premiumHidesTheBannerEvenWhenItsDataComeLater() throws Exception {
        // Premium is set both as bought and in Preferences before the screen opens; waiting for
        // the update time shows the fetch finished, so the GONE check covers data arriving after
        // the banner was hidden.
        PlayStoreStandIn.markBoughtForTest("premium");
        Preferences.setPremium(app, true);
        server = PromoServer.start(new File("stubs/promo"), 80);
        Activity settings = startSettings();
        waitFor(() -> Preferences.getAdsUpdateTime(app) > 0);
        assertEquals(View.GONE, settings.findViewById(R.id.home_ad_settings_banner).getVisibility());
    }

    /** An empty answer is saved like any other; the settings screen must still open. */
    @Test
    public void emptyAnswerShowsNoBannerUntilBannersComeBack() throws Exception {
        server = PromoServer.start(new File("stubs/promo"), 80);
        assertEquals("Locker One", shownTitle(startSettings()));
        server.stop(0);
        // A temporary root holding only the banner path with an empty JSON array makes the server
        // answer that path with an empty list.
        File empty = Files.createTempDirectory("promo").toFile();
        new File(empty, "inzynierka/ads").mkdirs();
        Files.write(new File(empty, "inzynierka/ads/banner1.1.php").toPath(), "[]".getBytes());
        server = PromoServer.start(empty, 80);
        Preferences.setAdsUpdateTime(app, 0);
        Activity settings = startSettings();
        waitFor(() -> Preferences.getAdsUpdateTime(app) > 0);
        assertEquals(View.GONE, settings.findViewById(R.id.home_ad_settings_banner).getVisibility());
        // A second, fresh screen reads the saved empty list and must also open with the banner
        // gone.
        assertEquals(View.GONE, startSettings().findViewById(R.id.home_ad_settings_banner).getVisibility());

        server.stop(0);
        server = PromoServer.start(new File("stubs/promo"), 80);
        Preferences.setAdsUpdateTime(app, 0);
        assertEquals("Locker One", shownTitle(startSettings()));
    }

    private Activity startSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Waits for the banner to show and gives its title. */
    private static String shownTitle(Activity settings) throws InterruptedException {
        View banner = settings.findViewById(R.id.home_ad_settings_banner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        return ((TextView) settings.findViewById(R.id.home_ad_container_body_title)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
