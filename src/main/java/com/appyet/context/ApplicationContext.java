/*
 * Application object that builds the app-wide forum manager, session and theme manager once at
 * process start; screens reach them by casting getApplicationContext() to this class.
 */
package com.appyet.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import h3.ForumManager;
import h3.ForumSession;
import h3.ThemeManager;

public class ApplicationContext extends Application {

    public ForumManager forumManager;
    public ForumSession forumSession;
    public ThemeManager themeManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco has to be initialized before any of its views are inflated.
        Fresco.initialize(this);
        forumManager = new ForumManager(this);
        forumSession = new ForumSession();
        themeManager = new ThemeManager(this);
    }
}
