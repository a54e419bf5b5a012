/*
 * Hosts ConversationBoxFragment in the content frame, passing the "ARG_MODULE_ID" extra on as its
 * argument. Results from screens started here are relayed to the fragment, and a conversation
 * chosen in the fragment opens ForumConversationActivity.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.forum.ConversationBoxFragment;

public class ForumConversationBoxActivity extends AppCompatActivity implements ConversationBoxFragment.OnConversationSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation so the restored fragment isn't joined by a second one.
        if (savedInstanceState == null) {
            Fragment fragment = new ConversationBoxFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The box starts the new-conversation screen from this activity, so its result arrives here.
        getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
        Intent intent = new Intent(this, ForumConversationActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId.longValue());
        startActivity(intent);
    }
}
