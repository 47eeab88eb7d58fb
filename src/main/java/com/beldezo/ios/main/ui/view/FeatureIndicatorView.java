/*
 * Labels a feature as on or off, in the font from settings.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.phonex.ios12.locker.R;

/**
 * Shows whether a feature is on or off.
 */
public class FeatureIndicatorView extends TextViewWithFont {

    public enum Status {
        ON,
        OFF
    }

    public FeatureIndicatorView(Context context) {
        super(context);
    }

    public FeatureIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(Status status) {
        // Any status other than ON, including null, shows the off text.
        setText(status == Status.ON ? R.string.feature_on : R.string.feature_off);
    }
}
