/*
 * Checks that a ControlAction posted on the default EventBus reaches the player through
 * RemoteClientController as media-button broadcasts: a key down, then a key up. The test reads the
 * broadcasts Robolectric recorded for the application and compares them in order.
 */
package com.beldezo.ios.remotecontroller.controller;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.beldezo.ios.remotecontroller.event.ControlAction;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientControllerTest {

    /** Before API 19 a player hears its media keys as ACTION_MEDIA_BUTTON broadcasts. */
    @Test
    public void controlActionReachesThePlayerAsItsMediaKey() {
        Application app = RuntimeEnvironment.getApplication();
        RemoteClientController controller = new RemoteClientController(app);
        // Posting NEXT is the only input, so the controller must already be subscribed once its
        // constructor returns for any broadcast to be sent.
        EventBus.getDefault().post(ControlAction.NEXT);
        // Released before the recorded broadcasts are read, so the exact two-item assertion also
        // shows that release sends no further key events.
        controller.release();
        List<String> keys = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Each broadcast is reduced to action, key code and direction, for example
            // ACTION_MEDIA_BUTTON, KEYCODE_MEDIA_NEXT, down, so count and order are checked by one
            // list comparison.
            keys.add(intent.getAction() + " " + key.getKeyCode() + (key.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
        }
        assertEquals(Arrays.asList(Intent.ACTION_MEDIA_BUTTON + " " + KeyEvent.KEYCODE_MEDIA_NEXT + " down",
                Intent.ACTION_MEDIA_BUTTON + " " + KeyEvent.KEYCODE_MEDIA_NEXT + " up"), keys);
    }
}
