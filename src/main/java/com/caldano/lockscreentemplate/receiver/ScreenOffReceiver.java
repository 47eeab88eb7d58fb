package com.caldano.lockscreentemplate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.logging.core.AppLogger;
import com.caldano.lockscreentemplate.ui.view.LockScreenView2;

public class ScreenOffReceiver extends BroadcastReceiver {
    private ScreenOffListener listener;
    private LockScreenView2 lockScreenView;
    private static final String logTag = ScreenOffReceiver.class.getCanonicalName();


    public ScreenOffReceiver(ScreenOffListener listener, LockScreenView2 lockScreenView) {
        this.listener = listener;
        this.lockScreenView = lockScreenView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACTION_SCREEN_OFF is handled; other actions are ignored, and a null action throws
        // in the String switch.
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_OFF:

                AppLogger.log("Screen off");
                // A null listener skips the callback, but both log calls still run.
                if (listener != null)
                    listener.onScreenOff();
                Log.d(logTag, "screen turned off");
                break;

        }

    }


    public static interface ScreenOffListener {
        public void onScreenOff();
    }
}
