package com.caldano.lockscreentemplate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldano.lockscreentemplate.ui.view.LockScreenView2;

/**
 * Receiver bound to one lock screen view given at construction; each broadcast it receives is
 * logged.
 */
public class LockReadyReceiver extends BroadcastReceiver {
    private LockScreenView2 lockScreenView;

    public LockReadyReceiver(LockScreenView2 lockScreenView) {
        this.lockScreenView = lockScreenView;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("LockReadyReceiver", "onReceive: ");
        if (lockScreenView != null) {
        }
    }
}
