/*
 * Checks the feedback text and hands it to a mail app, which does the sending.
 */
package com.beldezo.ios.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.phonex.ios12.locker.R;

/**
 * A text field whose content is sent as an email through the user's mail app. An empty text
 * sends nothing and marks the field.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read when the send button is pressed, never on each edit.
     */
    private EditText feedbackInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedbackInput = (EditText) findViewById(R.id.feedback_text_input);
        findViewById(R.id.feedback_send_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The text is trimmed first, so text that is only spaces counts as empty. For example, "
        // " becomes "", which shows the error and sends nothing.
        String text = feedbackInput.getText().toString().trim();
        if (text.isEmpty()) {
            feedbackInput.setError(getString(R.string.feedback_error_empty));
            return;
        }

        // A SENDTO intent with a mailto: URI opens only apps that handle that scheme. The subject
        // and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(intent);
            // The screen closes only after the mail app has started. If it fails to start, the
            // catch below runs and the screen stays.
            finish();
        } catch (ActivityNotFoundException exception) {
            // No mail app: the screen stays so the text is not lost.
            Toast.makeText(this, R.string.feedback_no_email_app, Toast.LENGTH_LONG).show();
        }
    }
}
