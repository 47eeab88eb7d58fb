package com.beldezo.ios.main.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.phonex.ios12.locker.R;
import com.rm.rmswitch.RMSwitch;

/**
 * The intruder selfie switch, stored in the default shared preferences under "intruder_selfie".
 */
public class IntruderSelfieSettings extends AppCompatActivity implements RMSwitch.a {

    private static final String KEY_INTRUDER_SELFIE = "intruder_selfie";

    private SharedPreferences preferences;
    private RMSwitch intruderSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        intruderSwitch = (RMSwitch) findViewById(R.id.intruder_selfie_switch);
        intruderSwitch.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        intruderSwitch.setChecked(preferences.getBoolean(KEY_INTRUDER_SELFIE, false));
    }

    @Override
    public void a(RMSwitch rmSwitch, boolean checked) {
        preferences.edit().putBoolean(KEY_INTRUDER_SELFIE, checked).apply();
    }
}
