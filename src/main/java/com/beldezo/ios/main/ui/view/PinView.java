/*
 * Builds a 4×3 keypad under a row of entry dots and collects digits in a buffer. When the fourth
 * digit arrives, the buffer is cleared and the PIN goes to onPasswordEntered. init() must run
 * before any key, reset or showError call, because it creates the dots view those calls write to.
 * The key background follows the resolved PinStyle.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.password.PasswordView;
import com.phonex.ios12.locker.R;

/**
 * A four-digit PIN keypad. Its look is the PIN style chosen in settings, or the given one while
 * none is chosen; each fourth digit goes to the PasswordListener.
 */
public class PinView extends PasswordView implements View.OnClickListener {
    private static final int PIN_LENGTH = 4;
    /**
     * The keys fill rows of three: 1–9, then a blank cell, 0 and delete. The blank cell gets no
     * listener and no background.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};

    private final PinStyle style;
    private final boolean lockScreen;
    private final StringBuilder entry = new StringBuilder();
    private TextView dotsView;

    /**
     * @param lockScreen true on the lock screen, where the keypad asks for the passcode itself
     */
    public PinView(Context context, PinStyle style, boolean lockScreen) {
        super(context);
        PinStyle chosen = AppPreferences.getSecurityConfig(context).getPinStyleType();
        // A style stored in settings overrides the one passed in, which is used only while none is
        // stored.
        this.style = chosen != null ? chosen : style;
        this.lockScreen = lockScreen;
    }

    public void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.pin_view, this);
        dotsView = (TextView) findViewById(R.id.pin_view_dots);
        if (lockScreen) {
            ((TextView) findViewById(R.id.pin_view_instructions)).setText(R.string.pin_enter);
        }
        LinearLayout keypad = (LinearLayout) findViewById(R.id.pin_view_keypad);
        // Keys are 72 dp square with a margin of one eighth of that. For example, at density 2 a
        // key is 144 px with 18 px margins.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at indexes 0, 3, 6 and 9, so row is never null when a key is added.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                keypad.addView(row);
            }
            TextView key = new TextView(getContext());
            key.setText(KEYS[i]);
            key.setTextColor(Color.WHITE);
            key.setTextSize(28);
            key.setGravity(Gravity.CENTER);
            if (!KEYS[i].isEmpty()) {
                key.setOnClickListener(this);
                key.setBackgroundResource(keyBackground());
            }
            if (i == KEYS.length - 1) {
                // The delete key shows only a symbol, so it gets a spoken description.
                key.setContentDescription(getResources().getString(R.string.pin_delete));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            row.addView(key, params);
        }
        showDots();
    }

    private int keyBackground() {
        switch (style) {
            case MATERIAL_STYLE:
                return R.drawable.pin_key_material;
            case MINIMAL_STYLE:
                // Returning 0 leaves the key with no background.
                return 0;
            default:
                return R.drawable.pin_key_ios;
        }
    }

    @Override
    public void onClick(View v) {
        String key = ((TextView) v).getText().toString();
        // The key is identified by its text. Delete on an empty entry does nothing.
        if (key.equals(KEYS[KEYS.length - 1])) {
            if (entry.length() > 0) {
                entry.deleteCharAt(entry.length() - 1);
            }
        } else {
            entry.append(key);
        }
        showDots();
        if (entry.length() == PIN_LENGTH) {
            String pin = entry.toString();
            // The buffer is cleared before the callback, so a handler that calls reset or
            // showError starts from an empty entry.
            entry.setLength(0);
            onPasswordEntered(pin);
        }
    }

    /**
     * Draws one filled circle per digit entered and hollow circles for the rest. For example, two
     * digits show ●●○○.
     */
    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots.append(i < entry.length() ? '\u25CF' : '\u25CB');
        }
        // The color goes back to white here, which undoes the red set by showError.
        dotsView.setTextColor(Color.WHITE);
        dotsView.setText(dots);
    }

    @Override
    public void reset() {
        entry.setLength(0);
        showDots();
    }

    /** Clears the entry and shows the error in place of the dots until the next key. */
    @Override
    public void showError() {
        entry.setLength(0);
        dotsView.setTextColor(Color.RED);
        dotsView.setText(R.string.pin_wrong);
    }
}
