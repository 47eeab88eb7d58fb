/*
 * Shows the intruder selfie switch and the latest intruder photo, and both are refreshed on each
 * resume. Switching it on first checks the CAMERA permission. If the permission is missing, the
 * switch is set back off and the permission is requested, and the setting is stored as on only
 * after the permission is granted. Switching it off writes false directly.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest.permission;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.beldezo.ios.main.util.IntruderSelfie;
import com.phonex.ios12.locker.R;
import com.rm.rmswitch.RMSwitch;

import java.io.File;

/**
 * The intruder selfie switch, stored in the default shared preferences under "intruder_selfie",
 * and the latest intruder photo. Turning it on needs the CAMERA permission.
 */
public class IntruderSelfieSettings extends AppCompatActivity implements RMSwitch.a {

    /**
     * Tags the camera permission request so onRequestPermissionsResult can recognize its answer.
     */
    private static final int REQUEST_CAMERA = 12346;

    private SharedPreferences preferences;
    private RMSwitch intruderSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        intruderSwitch = (RMSwitch) findViewById(R.id.intruder_selfie_switch);
        // The library call is made with this activity, which implements the callback below.
        intruderSwitch.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch is set from the stored value each time, so a change made elsewhere shows on
        // return.
        intruderSwitch.setChecked(IntruderSelfie.isEnabled(this));
        File photo = IntruderSelfie.getPhoto(this);
        ImageView photoView = (ImageView) findViewById(R.id.intruder_selfie_photo);
        // With no photo file the image is cleared. If the file cannot be decoded, decodeFile
        // returns null, which also leaves the view empty.
        if (photo.exists()) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
        } else {
            photoView.setImageDrawable(null);
        }
    }

    /**
     * Called with the switch's new state. Only turning it on needs the permission check, and
     * turning it off is stored at once.
     */
    @Override
    public void a(RMSwitch rmSwitch, boolean checked) {
        if (checked && ContextCompat.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Stays off unless the permission is granted.
            intruderSwitch.setChecked(false);
            ActivityCompat.requestPermissions(this, new String[]{permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        preferences.edit().putBoolean(IntruderSelfie.KEY_INTRUDER_SELFIE, checked).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The setting turns on only when this request's first result is granted. A denial, or an
        // empty result from a cancelled dialog, leaves the switch off.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            preferences.edit().putBoolean(IntruderSelfie.KEY_INTRUDER_SELFIE, true).apply();
            intruderSwitch.setChecked(true);
        }
    }
}
