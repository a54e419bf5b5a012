/*
 * Form screen that reads recipients, title and text when send is tapped and posts them through
 * ForumManager.newConversation on a worker thread. FormTask then closes the screen with
 * RESULT_FIRST_USER on success. On a refusal it shows the server's message as a toast, and the
 * fields stay as they were for another try.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.wrestling.videos.news.pro.almosar.R;

import o3.ResponseWrapper.ServiceResult;
import u3.FormTask;

/**
 * Starts a conversation in the "ARG_MODULE_ID" module: recipients (separated by commas), title and message.
 */
public class ForumNewConversationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_new_conversation);
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        final TextView recipients = findViewById(R.id.recipients);
        final TextView title = findViewById(R.id.title);
        final TextView message = findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(button -> {
            // Trimming first and then splitting on commas with any spaces around them gives bare
            // names; for example, " bob ,carol " becomes "bob ,carol" and then {"bob", "carol"}.
            final String[] to = recipients.getText().toString().trim().split("\\s*,\\s*");
            // The strings are read on the main thread inside the listener, so doInBackground only
            // uses these strings and never touches the views.
            final String subject = title.getText().toString();
            final String text = message.getText().toString();
            new FormTask(this) {
                @Override
                public ServiceResult<?> doInBackground(Void... params) {
                    return appContext.forumManager.newConversation(moduleId, to, subject, text);
                }
            }.execute();
        });
    }
}
