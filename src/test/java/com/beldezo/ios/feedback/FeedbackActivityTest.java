/*
 * Checks the feedback send button: with empty input it starts nothing and sets an error on the
 * field, and once text is entered it starts a SENDTO intent with a mailto URI that carries the
 * text as EXTRA_TEXT.
 */
package com.beldezo.ios.feedback;

import android.content.Intent;
import android.widget.EditText;

import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendOpensAnEmailWithTheText() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.feedback_text_input);
        activity.findViewById(R.id.feedback_send_button).performClick();
        // getNextStartedActivity consumes what it returns, so this null shows the empty click
        // started nothing, and the later call sees only the second click's intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(input.getError());

        input.setText("The clock is too small");
        activity.findViewById(R.id.feedback_send_button).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("The clock is too small", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
