/*
 * Starts NotificationRemoteControllerService under Robolectric and checks that it is subscribed to
 * the default EventBus from its start command until it is destroyed.
 */
package com.beldezo.ios.remotecontroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationRemoteControllerServiceTest {

    /** This platform lacks the hidden position-sync call: the service still starts and listens. */
    @Test
    public void startsWhereThePlatformLacksPositionSync() {
        ServiceController<NotificationRemoteControllerService> service =
                Robolectric.buildService(NotificationRemoteControllerService.class).create().startCommand(0, 1);
        assertTrue(EventBus.getDefault().isRegistered(service.get()));
        service.destroy();
        // Checking after destroy shows the service leaves no subscriber on the process-wide
        // default bus, which other code posting events would otherwise still reach.
        assertFalse(EventBus.getDefault().isRegistered(service.get()));
    }
}
