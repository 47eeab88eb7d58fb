/*
 * Applies the font from SettingsManager to every instance, whichever constructor builds it.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.beldezo.ios.main.ui.settings.manager.SettingsManager;

/**
 * A text view in the font chosen in settings.
 */
public class TextViewWithFont extends AppCompatTextView {

    public TextViewWithFont(Context context) {
        super(context);
        applyFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        // The layout editor does not run LockerApplication, so SettingsManager is skipped there.
        if (!isInEditMode()) {
            setTypeface(SettingsManager.getInstance().getFont());
        }
    }
}
