package com.beldezo.ios.remotecontroller;

import android.media.RemoteController;

/**
 * Callbacks of a RemoteController (API 19 and up): the player's metadata, play state and
 * transport controls.
 */
public interface RemoteClientListener extends RemoteController.OnClientUpdateListener {
}
