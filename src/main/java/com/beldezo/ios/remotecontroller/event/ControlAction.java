package com.beldezo.ios.remotecontroller.event;

/**
 * A press on one of the music controls, posted on EventBus by the lock screen and answered by
 * whichever controller follows the player.
 */
public enum ControlAction {
    PREVIOUS,
    PLAY_PAUSE,
    NEXT
}
