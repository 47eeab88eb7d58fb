/*
 * Sends the user to the system security settings to enroll a fingerprint.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.phonex.ios12.locker.R;

/**
 * Shown when fingerprint unlock is turned on but no finger is enrolled: explains that one must
 * be added and opens the system security settings to do it. SettingsActivity re-reads the
 * fingerprint switch when it resumes.
 */
public class FingerprintSetup extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_setup);

        findViewById(R.id.fingerprint_open_settings_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Opens the general security page, where fingerprints are added.
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        // This screen closes right away, so returning from the system settings goes to the screen
        // below it, not back here.
        finish();
    }
}
