package com.appyet.context;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for ApplicationContext: Fresco's native loader cannot start under Robolectric.
 */
public class TestApplicationContext extends ApplicationContext {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
