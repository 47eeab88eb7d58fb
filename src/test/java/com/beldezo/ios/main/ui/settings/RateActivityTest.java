/*
 * Tests the rate screen's three buttons and how the settings back key depends on the rated flag.
 * Later only finishes. Feedback opens FeedbackActivity and leaves the app unrated, so back in
 * settings then starts RateActivity. Rate opens the app's store page, marks the app rated and
 * finishes, after which back in settings starts nothing.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.beldezo.ios.feedback.FeedbackActivity;
import com.beldezo.ios.main.util.Preferences;
import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh SettingsActivity and sends it a back key press; it must finish either way,
     * and the returned intent is whatever it started, or null if it started none.
     */
    private static Intent back() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Each call builds a new RateActivity, so the checks share only the stored preferences.
     */
    private static RateActivity tap(int button) {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(button).performClick();
        return rate;
    }

    @Test
    public void buttonsDoWhatTheySay() {
        RateActivity later = tap(R.id.activity_rate_later);
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());

        RateActivity feedback = tap(R.id.activity_rate_feedback_button);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        assertFalse(feedback.isFinishing());
        assertFalse(Preferences.isAppRated(app));

        assertEquals(RateActivity.class.getName(), back().getComponent().getClassName());
        RateActivity rate = tap(R.id.activity_rate_rate_button);
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(Preferences.isAppRated(app));
        assertTrue(rate.isFinishing());
        assertNull(back());
    }
}
