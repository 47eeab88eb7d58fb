/*
 * Supplies AbstractLockScreenService with its concrete lock view, so showing, feeding and removing
 * the overlay all come from the base class.
 */
package com.caldano.lockscreentemplate.service;

import android.content.Context;

import com.caldano.lockscreentemplate.callback.LockScreenCallback;
import com.caldano.lockscreentemplate.ui.view.LockScreenView;
import com.caldano.lockscreentemplate.ui.view.LockScreenView2;

/**
 * Shows the lock screen: started by LockScreenController.showLockScreen on screen-off.
 */
public class LockScreenOverlayService extends AbstractLockScreenService {

    @Override
    protected LockScreenView createLockView(Context context, LockScreenCallback callback) {
        // Builds a new LockScreenView2 on each call, wired to the callback passed in.
        return new LockScreenView2(context, callback);
    }
}
