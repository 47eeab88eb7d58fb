/*
 * Keypad looks; LockScreenView2 always builds its PinView with IOS_STYLE.
 */
package com.caldano.lockscreentemplate.domain.security;

/**
 * Look of the PIN keypad.
 */
public enum PinStyle {
    IOS_STYLE,
    MATERIAL_STYLE,
    MINIMAL_STYLE
}
