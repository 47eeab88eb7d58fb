/*
 * Guides the user through three permissions granted on system pages, because the app cannot turn
 * them on itself. Each row starts the matching settings intent, and onResume reads all three
 * states again and labels each one. The done button moves on to SettingsActivity and closes this
 * screen.
 */
package com.beldezo.ios.main.ui.settings.tutorial.manual;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.caldano.lockscreentemplate.data.PermissionUtils;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.beldezo.ios.main.ui.settings.SettingsActivity;
import com.phonex.ios12.locker.R;

/**
 * First-run steps: drawing over other apps, notification access and changing system settings.
 * Each row opens its system settings page and shows whether the permission is granted; the
 * states are re-checked whenever the screen comes back. Done opens the settings.
 */
public class ManualConfigurationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These three labels are written only by showStatus.
     */
    private TextView overlayStatus;
    private TextView notificationStatus;
    private TextView writeSettingsStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_configuration);

        overlayStatus = (TextView) findViewById(R.id.manual_overlay_status);
        notificationStatus = (TextView) findViewById(R.id.manual_notification_status);
        writeSettingsStatus = (TextView) findViewById(R.id.manual_write_settings_status);

        findViewById(R.id.manual_overlay_row).setOnClickListener(this);
        findViewById(R.id.manual_notification_row).setOnClickListener(this);
        findViewById(R.id.manual_write_settings_row).setOnClickListener(this);
        findViewById(R.id.manual_done_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user grants these on system pages, so they are read again on every return.
        showStatus(overlayStatus, PermissionUtils.canDrawOverlays(this));
        showStatus(notificationStatus, NotificationService.isListenerEnabled(this));
        showStatus(writeSettingsStatus, PermissionUtils.hasWriteSettingsPermission(this));
    }

    /**
     * Shows the granted text when the value is true and the not-granted text when it is false.
     */
    private void showStatus(TextView statusView, boolean granted) {
        statusView.setText(granted ? R.string.manual_status_granted : R.string.manual_status_not_granted);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.manual_overlay_row:
                // A package: URI opens the overlay page for this app alone instead of the full
                // list.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
                break;
            case R.id.manual_notification_row:
                // The action is given as a literal string. It names the system notification
                // listener settings page.
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                break;
            case R.id.manual_write_settings_row:
                // Like the overlay row, this opens the setting for this app only.
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
                break;
            case R.id.manual_done_button:
                // The screen is finished after the settings screen starts, so Back does not return
                // to the setup steps.
                startActivity(new Intent(this, SettingsActivity.class));
                finish();
                break;
        }
    }
}
