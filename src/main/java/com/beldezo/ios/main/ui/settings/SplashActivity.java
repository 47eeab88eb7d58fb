/*
 * Decides at launch whether to show a first-run intro or go straight to SettingsActivity. The
 * intro appears only on a first-time launch on Android M or later; in every other case settings
 * starts and this activity finishes. The intro waits for the first layout pass that places the
 * translate layout below the top, then slides that layout up from one height below its position.
 * When the slide ends, it fades in the first-time layout holding the start button, which opens
 * ManualConfigurationActivity and finishes.
 */
package com.beldezo.ios.main.ui.settings;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.beldezo.ios.main.ui.settings.tutorial.manual.ManualConfigurationActivity;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.phonex.ios12.locker.R;
import com.squareup.picasso.Picasso;

public class SplashActivity extends AppCompatActivity implements
        Animator.AnimatorListener,
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "SplashActivity";
    private static Handler handler = new Handler();
    private LinearLayout translateLayout;
    private LinearLayout firstTimeLayout;
    private TextViewWithFont startButton;
    private TextViewWithFont descriptionView;
    private AlertDialog dialog;

    int instructionImageRes = R.drawable.instruction_step_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppPreferences.isFirstTime(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setContentView(R.layout.splash);
                setupViews();
            } else
                goToSettings();

        } else {
            goToSettings();
        }


    }

    private void setupViews() {
        ImageView imageView = (ImageView) findViewById(R.id.toolbar_image);
        Picasso.with(this).load(R.drawable.toolbar_img_1).fit().centerCrop().into(imageView);

        //First time elements
        translateLayout = (LinearLayout) findViewById(R.id.translate_layout_2);
        // The activity listens for layout passes so the slide can start once the view has a real
        // size and position.
        translateLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        firstTimeLayout = (LinearLayout) findViewById(R.id.splash_first_time_layout);
        startButton = (TextViewWithFont) findViewById(R.id.splash_first_time_start_button);
        startButton.setClickable(true);
        startButton.setFocusable(true);
        startButton.setOnClickListener(this);


        descriptionView = (TextViewWithFont) findViewById(R.id.splash_description);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dialog if one is showing when the activity pauses.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


    private void goToSettings() {
        startActivity(new Intent(SplashActivity.this, SettingsActivity.class));

        // Finishing keeps the splash off the back stack behind settings.
        finish();
    }


    /**
     * Alpha setter called by the fade animation on every frame.
     */
    public void setFirstTimeAlpha(float value) {
        firstTimeLayout.setAlpha(value);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The layout is made visible first and then faded from 0 to fully opaque over 500 ms.
        firstTimeLayout.setVisibility(View.VISIBLE);
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0, 1);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setFirstTimeAlpha(value);
            }
        });
        fadeAnim.setDuration(500);
        fadeAnim.start();

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onClick(View v) {
        // Any click handled here starts manual configuration; only the start button has this
        // listener.
        Intent intent = new Intent(this, ManualConfigurationActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onGlobalLayout() {
        // Layout passes before the view has a positive y are ignored. The first pass with y > 0
        // removes the listener, so the slide starts only once.
        if (translateLayout.getY() > 0) {
            // Below Jelly Bean the older removal method is used, because
            // removeOnGlobalLayoutListener is not available there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                translateLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                translateLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // Slides the intro up into place; onAnimationEnd then reveals the start button.
            translateLayout.setTranslationY(translateLayout.getHeight());
            translateLayout.animate().translationY(0).setListener(this);
        }
    }

}
