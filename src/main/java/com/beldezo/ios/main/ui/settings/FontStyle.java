/*
 * The enum's ordinals are the stored font values, so the order matters.
 */
package com.beldezo.ios.main.ui.settings;

/**
 * Fonts in the order of SettingsManager.getFont and R.array.change_font_array; the ordinal is
 * what is stored.
 */
public enum FontStyle {
    MONTSERRAT_THIN,
    MONTSERRAT_LIGHT,
    BALOO_BHAINA,
    TEKO,
    BEFOLK,
    RUSSO_ONE,
    ROBOTO_THIN,
    ROBOTO_REGULAR,
    HANS
}
