/*
 * Gives a width value as a float.
 */
package com.beldezo.ios.main.ui.view.common;

public interface WidthProvider {
    float getWidth();
}
