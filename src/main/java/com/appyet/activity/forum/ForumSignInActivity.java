/*
 * Form screen that sends a username and password through ForumManager.signIn when send is tapped.
 * On success the module keeps the returned token for later calls, and FormTask closes the screen
 * with RESULT_FIRST_USER. A refusal shows the server's message and leaves the form open.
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
 * Signs the "ARG_MODULE_ID" module in with a username and password.
 */
public class ForumSignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        final TextView username = findViewById(R.id.username);
        final TextView password = findViewById(R.id.password);
        findViewById(R.id.send).setOnClickListener(button -> {
            // Read here on the main thread, before the task starts, because doInBackground runs on
            // a worker.
            final String name = username.getText().toString();
            final String secret = password.getText().toString();
            new FormTask(this) {
                @Override
                public ServiceResult<?> doInBackground(Void... params) {
                    return appContext.forumManager.signIn(moduleId, name, secret);
                }
            }.execute();
        });
    }
}
