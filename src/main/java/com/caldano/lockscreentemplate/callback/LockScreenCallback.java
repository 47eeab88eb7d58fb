package com.caldano.lockscreentemplate.callback;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * What a lock view calls on the service that shows it.
 */
public interface LockScreenCallback {
    void onUnlock();

    void onWakeRequest();

    void setUnlockIntent(Intent intent);

    void setUnlockPendingIntent(PendingIntent pendingIntent);
}
