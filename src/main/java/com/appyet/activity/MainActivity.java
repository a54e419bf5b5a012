/*
 * Hosts the forum browsing root fragment directly in the window's content frame, with no layout of
 * its own, and holds a MainActivityAction that other code can set.
 */
package com.appyet.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wrestling.videos.news.pro.almosar.R;

import app.forum.ForumBrowseRootFragment;
import e3.MainActivityAction;

public class MainActivity extends AppCompatActivity {

    public MainActivityAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its root back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment root = new ForumBrowseRootFragment();
            Bundle args = new Bundle();
            // Uses the same forum_module_id resource that ForumManager gives its single module, so
            // lookups by this id find it.
            args.putLong("ModuleId", getResources().getInteger(R.integer.forum_module_id));
            root.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, root).commit();
        }
    }

    /**
     * Only stores the pair; nothing in this class reads it.
     */
    public void setAction(MainActivityAction action) {
        this.action = action;
    }
}
