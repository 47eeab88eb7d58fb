/*
 * Tests the screen that pages through other lockers loaded over the network. One test serves them
 * from stubs/promo on port 80 and checks that two pages load and that select opens the store page
 * of the page shown. The other runs with no server and expects the screen to finish with a
 * connection toast. Loading runs off the main thread, so every check waits through waitFor first.
 */
package com.beldezo.ios.helpers.ads;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.phonex.ios12.locker.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import promo.PromoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promo server stand-in answers for lockers.example on port 80 (stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class OtherLockersActivityTest {

    @Test
    public void pagesTheLockersAndOpensTheShownOnesStorePage() throws Exception {
        HttpServer server = PromoServer.start(new File("stubs/promo"), 80);
        try {
            OtherLockersActivity lockers = Robolectric.buildActivity(OtherLockersActivity.class).setup().get();
            ViewPager pager = lockers.findViewById(R.id.dialog_android_pager);
            // The adapter appears only after the download, so getCount is read only after this
            // wait.
            waitFor(() -> pager.getAdapter() != null);
            assertEquals(2, pager.getAdapter().getCount());
            assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());

            lockers.findViewById(R.id.dialog_android_btn_select).performClick();
            assertEquals("market://details?id=com.example.locker.one",
                    shadowOf(lockers).getNextStartedActivity().getDataString());
            // Settling on the last page starts a task loading more; none left, the page stays.
            pager.setCurrentItem(1);
            // Reaching page 1 starts imageTask; the page index is checked only after that task
            // ends, and with nothing more to load the pager stays on 1.
            waitFor(() -> lockers.imageTask.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals(1, pager.getCurrentItem());
            lockers.findViewById(R.id.dialog_android_btn_select).performClick();
            assertEquals("market://details?id=com.example.locker.two",
                    shadowOf(lockers).getNextStartedActivity().getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverDownClosesWithAMessage() throws Exception {
        OtherLockersActivity lockers = Robolectric.buildActivity(OtherLockersActivity.class).setup().get();
        waitFor(lockers::isFinishing);
        assertTrue(lockers.isFinishing());
        assertEquals("Problem with Internet connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls at most 100 rounds of a 50 ms sleep and a main looper idle, about five seconds; it
     * never fails by itself, leaving the following assertions to report a timeout, and the last
     * idle runs callbacks posted as the condition turned true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
