/*
 * Takes a message from the text field and, when the send button is clicked, offers it as plain
 * text to whatever app the user picks from a chooser, then closes.
 */
package com.cysano.common.feedback.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cysano.common.R;

/**
 * The user types a message, and send hands it to Android to send; an empty message is refused.
 */
public class FeedbackInputActivity extends Activity {

    private EditText feedbackEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_input);
        feedbackEditText = findViewById(R.id.feedbackEditText);
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed first, so a message of only spaces counts as empty and the screen stays open
        // with a short notice.
        String feedback = feedbackEditText.getText().toString().trim();
        if (TextUtils.isEmpty(feedback)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, feedback);
        startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
        // Closes as soon as the chooser starts, so coming back from the chosen app does not return
        // to this screen.
        finish();
    }
}
