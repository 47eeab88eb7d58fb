/*
 * Turns requests to turn the lock screen on or off, or to show or hide it, into startService calls
 * on the two services, adding a boolean extra when the request is to stop. Each call sends a new
 * intent, so repeating a call delivers the command again to the running service's onStartCommand.
 */
package com.caldano.lockscreentemplate.data;

import android.content.Context;
import android.content.Intent;

import com.caldano.lockscreentemplate.service.AbstractLockScreenService;
import com.caldano.lockscreentemplate.service.LockScreenOverlayService;
import com.caldano.lockscreentemplate.service.LockScreenService;

/**
 * Starts and stops the two services: LockScreenService waits for screen-off, the overlay service
 * shows the lock view.
 */
public class LockScreenController {
    /**
     * Created lazily and never reset; the controller keeps no other state, so the instance is only
     * a shared handle.
     */
    private static LockScreenController instance;

    public static synchronized LockScreenController getInstance() {
        if (instance == null) {
            instance = new LockScreenController();
        }
        return instance;
    }

    private LockScreenController() {
    }

    public void start(Context context) {
        context.startService(new Intent(context, LockScreenService.class));
    }

    public void enableLockScreen(Context context) {
        start(context);
    }

    /** LockScreenService stops itself on this extra. */
    public void disableLockScreen(Context context) {
        // The extra key is a bare literal here, so it must match, letter for letter, the key
        // LockScreenService reads.
        context.startService(new Intent(context, LockScreenService.class).putExtra("disable_lock", true));
    }

    public void showLockScreen(Context context) {
        context.startService(new Intent(context, LockScreenOverlayService.class));
    }

    /** The overlay service removes the lock view and stops on this extra. */
    public void hideLockScreen(Context context) {
        context.startService(new Intent(context, LockScreenOverlayService.class)
                .putExtra(AbstractLockScreenService.EXTRA_SHOULD_VIEW_SERVICE_STOP, true));
    }
}
