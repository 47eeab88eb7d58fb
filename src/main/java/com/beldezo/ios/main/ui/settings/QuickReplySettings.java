/*
 * Quick-reply settings screen with two toggles: one for quick reply in general, stored through
 * SettingsManager, and one for SMS quick reply, stored in AppPreferences. The SMS toggle needs
 * both READ_SMS and READ_CONTACTS. Without them, a tap requests both, and a grant of both turns
 * SMS quick reply on. A hint explaining the permissions stays visible while either permission is
 * missing and is hidden once both are granted.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.phonex.ios12.locker.R;
import com.rm.rmswitch.RMSwitch;

public class QuickReplySettings extends AppCompatActivity implements View.OnClickListener {
    private String logTag = "QUICK REPLY SETTINGS";

    private RMSwitch activeSwitch;
    private RMSwitch smsSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_settings);

        hasSmsAndContactsPermission();

        Button activeLayout = (Button) findViewById(R.id.settings_quick_reply_active_layout);
        Button smsLayout = (Button) findViewById(R.id.settings_quick_reply_sms_layout);
        activeLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);

        activeSwitch = (RMSwitch) findViewById(R.id.settings_quick_reply_active_switch);
        smsSwitch = (RMSwitch) findViewById(R.id.settings_quick_reply_sms_switch);

        // Sets the hint's visibility before the switches are refreshed from stored state.
        updatePermissionHint();

        refreshSwitches();

        if (!hasSmsAndContactsPermission()) {
            findViewById(R.id.settings_quick_reply_permission_description).setVisibility(View.VISIBLE);
        }
    }

    private boolean hasSmsAndContactsPermission() {
        return ContextCompat.checkSelfPermission(QuickReplySettings.this, permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(QuickReplySettings.this, permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private void updatePermissionHint() {
        if (!hasSmsAndContactsPermission())
            findViewById(R.id.settings_quick_reply_permission_description).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.settings_quick_reply_permission_description).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.settings_quick_reply_sms_layout:
                if (!hasSmsAndContactsPermission()) {
                    // Request code 12345 is matched again in onRequestPermissionsResult; the
                    // toggle is left unchanged until the grant arrives.
                    ActivityCompat.requestPermissions(QuickReplySettings.this, new String[]{permission.READ_SMS, permission.READ_CONTACTS}, 12345);
                } else {
                    // Reads the stored value, writes its opposite and shows that opposite on the
                    // switch, so the screen and storage agree.
                    boolean isQuickReplySmsActive = AppPreferences.isQuickReplySms(getApplicationContext());
                    AppPreferences.setQuickReplySms(getApplicationContext(), !isQuickReplySmsActive);
                    smsSwitch.setChecked(!isQuickReplySmsActive);
                }
                break;

            case R.id.settings_quick_reply_active_layout:
                // Passes the negated isQuickReply state to setQuickReply, then rereads
                // both switches from stored state.
                SettingsManager.getInstance().setQuickReply(!SettingsManager.getInstance().isQuickReply());
                refreshSwitches();
                break;
        }
    }

    /**
     * Both switches only mirror stored state; nothing here writes a setting.
     */
    public void refreshSwitches() {
        activeSwitch.setChecked(SettingsManager.getInstance().isQuickReply());
        smsSwitch.setChecked(AppPreferences.isQuickReplySms(getApplicationContext()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the result of this screen's own request is handled. A denial leaves the SMS setting
        // and the hint as they were.
        if (requestCode == 12345) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Granting both permissions turns SMS quick reply on without the user tapping
                // again.
                AppPreferences.setQuickReplySms(getApplicationContext(), true);
                smsSwitch.setChecked(true);
                updatePermissionHint();
            }
        }
    }

}
