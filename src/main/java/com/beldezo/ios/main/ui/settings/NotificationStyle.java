/*
 * The enum's order must match the style names array.
 */
package com.beldezo.ios.main.ui.settings;

/**
 * Notification card styles in the order of R.array.change_notifiacation_style_array.
 */
public enum NotificationStyle {
    DEFAULT,
    IOS_10,
    IOS_10_DARK,
    MARSHMALLOW,
    MARSHMALLOW_DARK,
    CONDENSED,
    CONDENSED_DARK
}
