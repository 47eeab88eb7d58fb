/*
 * Unlock method; LockScreenView2 adds its keypad only for PIN with a non-empty stored PIN.
 */
package com.caldano.lockscreentemplate.domain.security;

public enum SecurityType {
    PATTERN,
    PIN,
    UNDEFINED
}
