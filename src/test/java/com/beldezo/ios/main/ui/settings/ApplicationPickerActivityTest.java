/*
 * Tests choosing which installed apps are allowed. A package labelled Notes is installed in the
 * package manager, and the picker is built from the intent that NotificationSettingsActivity's
 * choose-apps button starts. Clicking the Notes row toggles its check box and adds or removes the
 * package in AppPreferences' allowed set. After the picker is recreated, select all and select
 * none must act on the rebuilt list, ticking its rows and filling or emptying the stored set.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationPickerActivityTest {
    private static final String NOTES = "com.example.notes";
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tickingAnInstalledAppAllowsIt() {
        PackageInfo notes = new PackageInfo();
        notes.packageName = NOTES;
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = NOTES;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);

        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        // Discards any intent started during setup, so the next call returns the choose-apps
        // click's intent.
        shadowOf(settings).getNextStartedActivity();
        settings.findViewById(R.id.notifications_settings_choose_apps_button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<ApplicationPickerActivity> controller = Robolectric.buildActivity(ApplicationPickerActivity.class, intent).setup();
        idle();

        // Running AsyncTasks inline makes the work started by each row click finish before the
        // following assertions read AppPreferences.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        View row = notesRow(controller.get());
        CheckBox box = (CheckBox) row.findViewById(R.id.installed_applications_checkbox);
        assertFalse(box.isChecked());
        row.performClick();
        assertTrue(box.isChecked());
        assertTrue(AppPreferences.getAllowedApplications(app).contains(NOTES));
        row.performClick();
        assertFalse(AppPreferences.getAllowedApplications(app).contains(NOTES));

        // Rotated: the re-created screen lists the apps again, and its buttons act on the page shown.
        ApplicationPickerActivity picker = controller.recreate().get();
        idle();
        box = (CheckBox) notesRow(picker).findViewById(R.id.installed_applications_checkbox);

        picker.findViewById(R.id.picker_select_all_button).performClick();
        idle();
        assertTrue(AppPreferences.getAllowedApplications(app).contains(NOTES));
        assertTrue(box.isChecked());
        picker.findViewById(R.id.picker_select_none_button).performClick();
        idle();
        assertEquals(0, AppPreferences.getAllowedApplications(app).size());
    }

    /**
     * Returns the parent of the first view whose text matches Notes, taken as the whole row; with
     * no Notes row yet, labels is empty and get(0) throws.
     */
    private static View notesRow(ApplicationPickerActivity picker) {
        ArrayList<View> labels = new ArrayList<>();
        picker.findViewById(R.id.applications_recycler_view).findViewsWithText(labels, "Notes", View.FIND_VIEWS_WITH_TEXT);
        return (View) labels.get(0).getParent();
    }
}
