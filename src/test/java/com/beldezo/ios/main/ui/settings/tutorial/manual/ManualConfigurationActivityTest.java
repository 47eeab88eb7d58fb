/*
 * Robolectric test for ManualConfigurationActivity. It checks that each step row opens its system
 * settings page, that the overlay status follows the permission when the screen resumes, and that
 * the done button hands over to SettingsActivity. One controller holds the activity throughout, so
 * the same status view is read before and after the grant changes.
 */
package com.beldezo.ios.main.ui.settings.tutorial.manual;

import android.provider.Settings;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.SettingsActivity;
import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManualConfigurationActivityTest {

    @Test
    public void stepsOpenTheirPagesShowGrantsAndDoneOpensSettings() {
        ActivityController<ManualConfigurationActivity> controller =
                Robolectric.buildActivity(ManualConfigurationActivity.class).setup();
        ManualConfigurationActivity activity = controller.get();
        TextView overlay = (TextView) activity.findViewById(R.id.manual_overlay_status);
        // Nothing has been granted by default, so the overlay step starts out not granted.
        assertEquals(activity.getString(R.string.manual_status_not_granted), overlay.getText().toString());

        // Every row starts an activity. Each started intent is read right after its click, so the
        // steps cannot shadow one another.
        activity.findViewById(R.id.manual_overlay_row).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.manual_notification_row).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.manual_write_settings_row).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The status updates only through the pause and resume cycle; a grant made while the
        // screen stays resumed is not expected to show.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.manual_status_granted), overlay.getText().toString());

        // Done opens settings and finishes this screen.
        activity.findViewById(R.id.manual_done_button).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
