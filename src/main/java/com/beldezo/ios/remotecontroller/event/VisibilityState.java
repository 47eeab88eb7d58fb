package com.beldezo.ios.remotecontroller.event;

/**
 * Whether the music controls should be shown, posted on EventBus when the player's clients change.
 */
public enum VisibilityState {
    VISIBLE,
    GONE
}
