/*
 * Shows the messages of the conversation held in the shared ForumSession. That conversation must
 * be set before this screen starts, because both the title and the message request read it. The
 * module id comes from the "ARG_MODULE_ID" extra, and ListLoadTask fills the list.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.wrestling.videos.news.pro.almosar.R;

import java.util.List;

import h3.Conversation;
import h3.Message;
import o3.ResponseWrapper.ServiceResult;
import u3.ListLoadTask;

/**
 * The session's current conversation: its messages, oldest first.
 */
public class ForumConversationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_conversation_box);
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        final Conversation conversation = appContext.forumSession.currentConversation;
        final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setTitle(conversation.title);
        // The content frame holds the inflated forum_conversation_box layout, so ListLoadTask
        // finds its list, progress and empty views there; each row shows Message.toString.
        new ListLoadTask<Message>(findViewById(android.R.id.content)) {
            @Override
            public ServiceResult<List<Message>> doInBackground(Void... params) {
                return appContext.forumManager.getMessages(moduleId, conversation.id);
            }
        }.execute();
    }
}
