/*
 * Sets or changes the lock-screen PIN through a three-step flow driven by PasswordListener
 * callbacks from a PinView. If a PIN is already stored, the user must first enter it, then enter a
 * new PIN, then repeat the new PIN; with no stored PIN the flow starts at the new-PIN step. Two
 * flags, verifyingCurrentPin and enteringNewPin, select the step, and both being false means the
 * confirmation step. A recovery-email form can sit in front of the PIN view when no recovery email
 * is stored, and the user can either submit an address or skip. When the confirmation matches, the
 * new PIN is saved in a SecurityConfig and the activity finishes with RESULT_OK.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.caldano.lockscreentemplate.password.PasswordListener;
import com.caldano.lockscreentemplate.password.PasswordView;
import com.beldezo.ios.main.ui.view.PinView;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.phonex.ios12.locker.R;
import com.squareup.picasso.Picasso;

public class PinActivity extends AppCompatActivity implements PasswordListener {
    private PinView pinView;
    /**
     * This field is static, so all instances share it; loadPinSettings sets it from preferences
     * each time the activity is created.
     */
    private static String savedPin;
    private TextView instructionsView;
    private boolean verifyingCurrentPin = false;
    /**
     * Holds the first new-PIN entry until the confirmation step compares the second entry against
     * it.
     */
    private String firstPinEntry;
    private boolean enteringNewPin = false;
    private SecurityConfig lockSettings;
    private ViewGroup securityContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_security);
        securityContainer = (ViewGroup) findViewById(R.id.a_settings_security_security_container);
        // securityContainer must already be set here, because toggleSecurityView and the email
        // form's listeners make it visible.
        toggleSecurityView();

        setupForgottenPasswordViews();
        loadPinSettings();//load saved pin settings
        loadBlurredBackground();
        // Runs after loadPinSettings because the starting instruction and step depend on whether
        // savedPin is empty.
        setupPinView();//add pin view to container
    }


    private void toggleSecurityView() {
        // A stored non-empty recovery email hides the email form and shows the PIN container;
        // otherwise the form stays visible and its buttons are wired.
        if (!AppPreferences.getForgottenEmail(this).equals("")) {
            findViewById(R.id.a_settings_security_forgotten_psswd_container).setVisibility(View.GONE);
            securityContainer.setVisibility(View.VISIBLE);
        } else {
            setupForgottenPasswordViews();
        }
    }

    private void setupForgottenPasswordViews() {
        TextViewWithFont submitBtn = (TextViewWithFont) findViewById(R.id.content_config_fp_submit_b);
        TextViewWithFont skipBtn = (TextViewWithFont) findViewById(R.id.content_config_fp_skip);
        final EditText emailInput = (EditText) findViewById(R.id.forgoten_password_edit_text);
        final EditText emailConfirmInput = (EditText) findViewById(R.id.forgoten_password_edit_text_confirm);


        if (submitBtn != null)
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CharSequence email = emailInput.getText();
                    CharSequence confirmEmail = emailConfirmInput.getText();

                    Log.e("email", "email: " + email);

                    // The two fields must match exactly before the address is checked. A mismatch
                    // marks the confirmation field, and an empty or invalid address marks the
                    // first field.
                    if (email.toString().equals(confirmEmail.toString()))
                        if (storeRecoveryEmail(email)) {
                            PinActivity.this.findViewById(R.id.a_settings_security_forgotten_psswd_container).setVisibility(View.GONE);
                            PinActivity.this.securityContainer.setVisibility(View.VISIBLE);
                        } else {
                            emailInput.setError(PinActivity.this.getString(R.string.wrong_email_error));
                        }
                    else
                        emailConfirmInput.setError(PinActivity.this.getString(R.string.email_dont_match));
                }
            });

        // Skip reveals the PIN container without storing any email.
        if (skipBtn != null)
            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.a_settings_security_forgotten_psswd_container).setVisibility(View.GONE);
                    securityContainer.setVisibility(View.VISIBLE);
                }
            });
    }

    /**
     * Stores the email only when it is non-empty and matches Patterns.EMAIL_ADDRESS; otherwise it
     * returns false and leaves preferences untouched.
     */
    private boolean storeRecoveryEmail(CharSequence email) {
        boolean saveSuccess = true;

        if (!TextUtils.isEmpty(email))
            if (isValidEmail(email))
                AppPreferences.setForgottenEmail(PinActivity.this, email.toString());
            else
                saveSuccess = false;
        else
            saveSuccess = false;

        return saveSuccess;
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param target
     * @return boolean true for valid false for invalid
     */
    public static final boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void loadPinSettings() {
        lockSettings = AppPreferences.getSecurityConfig(this);
        savedPin = lockSettings.getPin();
    }

    private void setupPinView() {
        pinView = new PinView(this, PinStyle.IOS_STYLE, false);
        pinView.setPasswordListener(this);
        pinView.init();
        // The container is cleared before the PIN view is added, so the PIN view is its only
        // child.
        securityContainer.removeAllViews();
        securityContainer.addView(pinView);

        // The instructions label lives inside the PinView layout, so it is looked up there after
        // init.
        instructionsView = (TextView) pinView.findViewById(R.id.pin_view_instructions);

        if (!TextUtils.isEmpty(savedPin)) {
            instructionsView.setText(getResources().getString(R.string.current_pin_message));
            verifyingCurrentPin = true;
        } else {
            instructionsView.setText(getResources().getString(R.string.new_pin_message));
            enteringNewPin = true;
        }
    }

    private void loadBlurredBackground() {
        ImageView bgImage = (ImageView) findViewById(R.id.activity_pin_blurred_bg);
        Uri blurredImageUri = Uri.parse(AppPreferences.getBlurredWallpaperImage(this));

        Picasso.with(this)
                .load(blurredImageUri)
                .placeholder(R.drawable.wallpaper_placeholder)
                .fit()
                .centerCrop()
                .into(bgImage);
    }

    @Override
    public synchronized void onPasswordEntered(PasswordView view, String passwordHash) {
        if (verifyingCurrentPin) {
            // A correct current PIN moves the flow to the new-PIN step; a wrong one shows an error
            // and stays on this step.
            if (passwordHash.equals(savedPin)) {
                verifyingCurrentPin = false;
                instructionsView.setText(getResources().getString(R.string.new_pin_message));
                enteringNewPin = true;
                pinView.reset();
            } else
                pinView.showError();

        } else if (enteringNewPin) {
            // The first new entry is kept and the view is cleared for the confirmation entry; both
            // flags are now false, which selects the confirmation step.
            firstPinEntry = passwordHash;
            enteringNewPin = false;
            instructionsView.setText(getResources().getString(R.string.confirm_pin_message));
            pinView.reset();
        } else {
            if (passwordHash.equals(firstPinEntry)) {
                savedPin = passwordHash;
                // Keeps the existing PIN style type and builds a new config around the new PIN.
                lockSettings = SecurityConfig.createForPin(savedPin, lockSettings.getPinStyleType());
                AppPreferences.setSecurityConfig(this, lockSettings);
                enteringNewPin = false;
                verifyingCurrentPin = false;
                Toast.makeText(getApplicationContext(), R.string.pin_changed_message, Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                enteringNewPin = true;
                instructionsView.setText(getResources().getString(R.string.new_pin_message));
                pinView.showError();
            }
        }
    }
}
