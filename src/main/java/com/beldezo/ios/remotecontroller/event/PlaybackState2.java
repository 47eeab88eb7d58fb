package com.beldezo.ios.remotecontroller.event;

/**
 * Play state of the remote music player, posted on EventBus whenever it is reported.
 */
public enum PlaybackState2 {
    PLAYING,
    PAUSED,
    STOPPED
}
