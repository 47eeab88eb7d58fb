/*
 * Shows the stored recovery email and lets the user replace it, over a blurred wallpaper
 * background. A ViewFlipper holds two inflated pages: page 0 shows the current address with a
 * change button, and page 1 is the entry form. Both pages' buttons go to onClick by view id: the
 * change button flips to page 1 and then wires the form, and the submit button validates and
 * stores the new address, then finishes. The form's fields are looked up only when the change
 * button is pressed, so submitEmail depends on that order.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.phonex.ios12.locker.R;
import com.squareup.picasso.Picasso;

public class RecoveryEmail extends AppCompatActivity implements View.OnClickListener {
    private ViewFlipper viewFlipper;
    private EditText emailInput;
    private EditText emailConfirmInput;
    private View emailView;
    private View changeEmailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_email);

        loadBlurredBackground();


        setupFlipper();

    }

    private void loadBlurredBackground() {
        ImageView bgImage = (ImageView) findViewById(R.id.activity_pin_blurred_bg);
        // The stored wallpaper string is parsed as a URI for Picasso, which shows the placeholder
        // until the image loads.
        Uri blurredImageUri = Uri.parse(AppPreferences.getBlurredWallpaperImage(this));

        Picasso.with(this)
                .load(blurredImageUri)
                .placeholder(R.drawable.wallpaper_placeholder)
                .fit()
                .centerCrop()
                .into(bgImage);
    }

    private void setupFlipper() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both pages are inflated without a parent; the flipper adds them as children 0 and 1, and
        // setDisplayedChild relies on that order.
        emailView = layoutInflater.inflate(R.layout.content_config_forgoten_passwd_actual, null);
        changeEmailView = layoutInflater.inflate(R.layout.content_config_forgoten_psswd, null);

        /** Setting in and out animations for ViewFlipper. */
        viewFlipper.setInAnimation(this, R.anim.slide_in_right);
        // Each page change slides the new page in from the right and the old page out to the left.
        viewFlipper.setOutAnimation(this, R.anim.slide_out_left);

        viewFlipper.addView(emailView);
        viewFlipper.addView(changeEmailView);

        showCurrentEmail();
        // The form layout's darken overlay is hidden on this screen.
        changeEmailView.findViewById(R.id.darken_view).setVisibility(View.GONE);

    }

    private void showCurrentEmail() {
        TextViewWithFont email = (TextViewWithFont) emailView.findViewById(R.id.content_config_fp_user_email);
        TextViewWithFont changeBtn = (TextViewWithFont) emailView.findViewById(R.id.content_config_fp_change_b);
        email.setText(AppPreferences.getForgottenEmail(this));

        // The activity itself handles this click, dispatched by view id.
        changeBtn.setOnClickListener(this);
    }

    private void setupChangeEmailForm() {
        TextViewWithFont submitBtn = (TextViewWithFont) changeEmailView.findViewById(R.id.content_config_fp_submit_b);
        // The fields belong to the form page, so they are looked up through changeEmailView rather
        // than the activity.
        emailInput = (EditText) changeEmailView.findViewById(R.id.forgoten_password_edit_text);
        emailConfirmInput = (EditText) changeEmailView.findViewById(R.id.forgoten_password_edit_text_confirm);

        submitBtn.setOnClickListener(this);

    }

    private void submitEmail() {
        CharSequence email = emailInput.getText();
        CharSequence confirmEmail = emailConfirmInput.getText();

        // Matching fields come first, then a non-empty, validly formatted address. An accepted
        // address is saved, confirmed with a toast, and the screen closes.
        if (email.toString().equals(confirmEmail.toString()))
            if (storeEmail(email)) {
                Toast.makeText(RecoveryEmail.this, getResources().getString(R.string.email_saved_toast), Toast.LENGTH_LONG).show();
                finish();
            } else
                emailInput.setError(RecoveryEmail.this.getString(R.string.wrong_email_error));
        else
            emailConfirmInput.setError(RecoveryEmail.this.getString(R.string.email_dont_match));

    }

    /**
     * Saves only when the text is non-empty and matches Patterns.EMAIL_ADDRESS; the returned
     * boolean tells submitEmail which field to mark.
     */
    private boolean storeEmail(CharSequence email) {
        boolean saveSuccess = true;

        if (!TextUtils.isEmpty(email))
            if (isValidEmail(email))
                AppPreferences.setForgottenEmail(RecoveryEmail.this, email.toString());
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.content_config_fp_change_b:
                // Shows the form page, then wires its submit button and fields before any submit
                // can happen.
                viewFlipper.setDisplayedChild(1);
                setupChangeEmailForm();

                break;

            case R.id.content_config_fp_submit_b:
                submitEmail();

        }
    }
}
