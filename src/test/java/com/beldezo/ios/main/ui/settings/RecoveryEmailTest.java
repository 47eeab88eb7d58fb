/*
 * Tests changing the stored recovery email. The screen first shows the stored address, and the
 * change button leads to the two-field form. A confirmation that differs sets an error on the
 * confirm field and keeps the screen open, while a matching pair replaces the stored email and
 * finishes the screen.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecoveryEmailTest {

    @Test
    public void changesTheStoredEmail() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setForgottenEmail(app, "old@example.com");
        RecoveryEmail activity = Robolectric.buildActivity(RecoveryEmail.class).setup().get();
        assertEquals("old@example.com",
                ((TextView) activity.findViewById(R.id.content_config_fp_user_email)).getText().toString());
        activity.findViewById(R.id.content_config_fp_change_b).performClick();

        EditText email = (EditText) activity.findViewById(R.id.forgoten_password_edit_text);
        EditText confirm = (EditText) activity.findViewById(R.id.forgoten_password_edit_text_confirm);
        email.setText("new@example.com");
        // The confirmation lacks only the final letter, which is still enough to be rejected as
        // not matching.
        confirm.setText("new@example.co");
        activity.findViewById(R.id.content_config_fp_submit_b).performClick();
        assertEquals(app.getString(R.string.email_dont_match), confirm.getError());
        // A rejected pair must not close the screen, so the user can correct the entry in place.
        assertFalse(activity.isFinishing());

        confirm.setText("new@example.com");
        activity.findViewById(R.id.content_config_fp_submit_b).performClick();
        assertEquals("new@example.com", AppPreferences.getForgottenEmail(app));
        assertTrue(activity.isFinishing());
    }
}
