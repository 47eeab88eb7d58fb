/*
 * Notification settings screen with a wake-screen toggle and a button that opens the app picker.
 * The switch starts from the stored wakelock preference, and each tap on its button flips the
 * switch and then stores the switch's new state. When the screen is created, if the platform
 * supports notification listeners and this app's listener is not enabled, the system
 * notification-access screen is opened right away.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.logging.core.AppLogger;
import com.caldano.lockscreentemplate.data.ApiLevelUtils;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.phonex.ios12.locker.R;
import com.rm.rmswitch.RMSwitch;

public class NotificationSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private RMSwitch wakeScreenSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        initViews();

    }

    private void initViews() {
        // The switch is only displayed and set in code; user taps go through the wake-screen
        // button, not the switch itself.
        wakeScreenSwitch = (RMSwitch) findViewById(R.id.notifications_settings_wake_screen_switch);
        Button wakeScreenButton = (Button) findViewById(R.id.notifications_settings_wake_screen_button);
        Button chooseApps = (Button) findViewById(R.id.notifications_settings_choose_apps_button);
        wakeScreenSwitch.setChecked(AppPreferences.isWakelockEnabled(this));
        AppLogger.log("wakeLock: " + AppPreferences.isWakelockEnabled(this));
        wakeScreenButton.setOnClickListener(this);
        chooseApps.setOnClickListener(this);

        checkNotificationAccess();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notifications_settings_wake_screen_button:
                // Flips the switch first and then saves its new checked state, so the stored value
                // always matches what is on screen.
                wakeScreenSwitch.setChecked(!wakeScreenSwitch.isChecked());
                AppPreferences.setWakelockEnabled(this, wakeScreenSwitch.isChecked());
                break;
            case R.id.notifications_settings_choose_apps_button:
                startActivity(new Intent(getApplicationContext(), ApplicationPickerActivity.class));
                break;
        }
    }

    private void checkNotificationAccess() {
        if (ApiLevelUtils.isNotificationListenerSupported() && (!NotificationService.isListenerEnabled(getApplicationContext()))) {
            openNotificationSettings();
        }
    }

    private void openNotificationSettings() {
        // Action string for the system screen where the user grants notification-listener access.
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
