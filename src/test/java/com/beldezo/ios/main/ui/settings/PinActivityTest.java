/*
 * Tests the PIN settings screen. A new user must first give a recovery email twice: a mismatch or
 * a malformed address sets an error on a field and keeps the PIN area gone, while a valid pair is
 * stored and shows it. The PIN then needs a new entry and a matching confirmation before it is
 * saved as PIN security and the screen finishes with RESULT_OK. With a PIN already saved, the
 * screen first asks for the current one.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.caldano.lockscreentemplate.domain.security.SecurityType;
import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private PinActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(PinActivity.class).setup().get();
    }

    private void submitEmail(String email, String confirm) {
        ((EditText) activity.findViewById(R.id.forgoten_password_edit_text)).setText(email);
        ((EditText) activity.findViewById(R.id.forgoten_password_edit_text_confirm)).setText(confirm);
        activity.findViewById(R.id.content_config_fp_submit_b).performClick();
    }

    private CharSequence error(int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** Taps the PIN view's digit keys. */
    private void enter(String pin) {
        // findViewsWithText matches views whose text contains the digit, ignoring case, and the
        // first match is clicked; the keypad must therefore hold a key whose text contains each
        // digit.
        for (char digit : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            activity.findViewById(R.id.pin_view_keypad).findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
    }

    private String instructions() {
        return ((TextView) activity.findViewById(R.id.pin_view_instructions)).getText().toString();
    }

    @Test
    public void newUserGivesRecoveryEmailThenSetsPin() {
        open();
        View container = activity.findViewById(R.id.a_settings_security_security_container);
        // The pair differs only in the confirmation, so the error lands on the confirm field; the
        // next pair matches but has no at sign, so the error moves to the email field and nothing
        // is stored.
        submitEmail("me@example.com", "me@example.org");
        assertEquals(app.getString(R.string.email_dont_match), error(R.id.forgoten_password_edit_text_confirm));
        submitEmail("me.example.com", "me.example.com");
        assertEquals(app.getString(R.string.wrong_email_error), error(R.id.forgoten_password_edit_text));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals("", AppPreferences.getForgottenEmail(app));

        submitEmail("me@example.com", "me@example.com");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("me@example.com", AppPreferences.getForgottenEmail(app));

        assertEquals(app.getString(R.string.new_pin_message), instructions());
        enter("1234");
        assertEquals(app.getString(R.string.confirm_pin_message), instructions());
        enter("1234");
        SecurityConfig saved = AppPreferences.getSecurityConfig(app);
        assertEquals(SecurityType.PIN, saved.getSecurityType());
        assertEquals("1234", saved.getPin());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void changeAsksForCurrentPinAndMatchingConfirmation() {
        AppPreferences.setForgottenEmail(app, "me@example.com");
        AppPreferences.setSecurityConfig(app, SecurityConfig.createForPin("1234", PinStyle.MATERIAL_STYLE));
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a_settings_security_security_container).getVisibility());
        assertEquals(app.getString(R.string.current_pin_message), instructions());
        // A wrong current PIN shows the wrong-PIN text in the dots view and leaves the screen
        // asking for the current PIN.
        enter("0000");
        TextView dots = (TextView) activity.findViewById(R.id.pin_view_dots);
        assertEquals(app.getString(R.string.pin_wrong), dots.getText().toString());
        assertEquals(app.getString(R.string.current_pin_message), instructions());
        enter("1234");
        // After the right current PIN, 5555 confirmed as 6666 doesn't match, so the screen asks
        // for a new PIN again and 1234 stays stored.
        enter("5555");
        enter("6666");
        assertEquals(app.getString(R.string.new_pin_message), instructions());
        assertEquals("1234", AppPreferences.getSecurityConfig(app).getPin());
        enter("5555");
        enter("5555");
        assertEquals("5555", AppPreferences.getSecurityConfig(app).getPin());
        // The saved config keeps the material pin style it had before the change.
        assertEquals(PinStyle.MATERIAL_STYLE, AppPreferences.getSecurityConfig(app).getPinStyleType());
        assertTrue(activity.isFinishing());
    }
}
