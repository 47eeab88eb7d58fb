/*
 * Full-screen prompt asking the user to rate the app, send feedback or decide later. Rating logs
 * an analytics event, opens this package's store listing, marks the app as rated in Preferences
 * and closes the screen. Feedback logs an event and opens FeedbackActivity while this screen stays
 * open, and "later" just closes the screen without marking anything.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.beldezo.ios.analytics.Analytics;
import com.beldezo.ios.feedback.FeedbackActivity;
import com.beldezo.ios.main.util.Preferences;
import com.phonex.ios12.locker.R;

public class RateActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below Jelly Bean the window fullscreen flag is used; from Jelly Bean on, the status bar
        // is hidden through the decor view's system UI visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLegacyFullscreen();
        } else {
            setImmersiveMode();
        }

        setContentView(R.layout.activity_rate);

        bindClickListeners();


    }

    private void bindClickListeners() {
        findViewById(R.id.activity_rate_rate_button).setOnClickListener(this);
        findViewById(R.id.activity_rate_feedback_button).setOnClickListener(this);
        findViewById(R.id.activity_rate_later).setOnClickListener(this);
    }

    private void setLegacyFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_rate_rate_button:
                Analytics.logEvent(getApplicationContext(), "RATE ACTIVITY RATE");
                try {
                    // The market URI is built from the running package name, so it points at this
                    // app's own listing.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // no store app: its web page
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                // The app is recorded as rated as soon as the store opens, whether or not a rating
                // is actually left.
                Preferences.setAppRated(getApplicationContext(), true);
                finish();
                break;
            case R.id.activity_rate_feedback_button:
                Analytics.logEvent(getApplicationContext(), "RATE ACTIVITY FEEDBACK");
                // The screen does not finish here, so returning from feedback lands back on this
                // prompt.
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.activity_rate_later:
                finish();
                break;
        }
    }
}
