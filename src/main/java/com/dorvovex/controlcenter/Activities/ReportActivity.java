/*
 * Lets the user write a feedback message and hands it to a mail app. The extra under Utils.REPORT
 * sets the screen title and, in report, picks the subject prefix. The submit button reads the two
 * text fields and builds a send intent; it shows a toast instead when both fields are empty or
 * when no app can take the intent.
 */
package com.dorvovex.controlcenter.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.klinker.android.sliding.SlidingActivity;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

public class ReportActivity extends SlidingActivity implements View.OnClickListener {

    private CharSequence titleText;
    private Button submit;

    @Override
    public void init(Bundle savedInstanceState) {
        setTitle(getTitleText());
        // Utils.getColor yields two color resource ids, which are resolved here before they go to
        // setPrimaryColors.
        int[] colors = Utils.getColor();
        setPrimaryColors(getResources().getColor(colors[0]), getResources().getColor(colors[1]));
        setContent(R.layout.activity_report);
        setUpViews();
    }

    private void setUpViews() {
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                report();
                break;
        }
    }

    private void report() {
        String subject;
        // The title string decides the subject prefix. Any value other than the two known strings
        // gets the suggestions prefix, including the empty string returned when the extra is
        // missing.
        if (getTitleText().equals(getString(R.string.issue_report)))
            subject = getString(R.string.report_activity_issues);
        else if (getTitleText().equals(getString(R.string.ask_question)))
            subject = getString(R.string.report_activity_questions);
        else
            subject = getString(R.string.report_activity_suggestions);
        EditText title = (EditText) findViewById(R.id.title);
        EditText body = (EditText) findViewById(R.id.body);
        String title_text = title.getText().toString();
        String body_text = body.getText().toString();
        // matches("") holds only for an empty string, so even a single space counts as content;
        // the mail goes out when either field has any text.
        if (title_text.matches("") && body_text.matches("")) {
            Utils.showToast(getString(R.string.report_activity_toast_empty_body), ReportActivity.this);
        } else {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle mail messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            // Subject joins prefix and title: prefix P and title T give "P: T", and an empty title
            // still leaves the colon.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject + ": " + title_text);
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    subject + "\n\n" + body_text + "\n\n " + "Thank you for the feedback\n -Alex" + "\n\n");
            try {
                startActivity(Intent.createChooser(emailIntent, "Send via mail"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ReportActivity.this, R.string.report_activity_no_email_client, Toast.LENGTH_SHORT).show();
            }
        }
    }


    public CharSequence getTitleText() {
        Intent intent = getIntent();
        // Reads the extra again on every call and caches it in titleText. The empty-string
        // fallback keeps the equals calls in report from failing on null.
        titleText = intent.getStringExtra(Utils.REPORT);
        if (titleText == null) {
            return "";
        }
        return titleText;
    }

    @Override

    protected void onDestroy() {
        Runtime.getRuntime().gc();
        super.onDestroy();
    }


}
