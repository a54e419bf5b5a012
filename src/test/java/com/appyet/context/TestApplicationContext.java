/*
 * Switches SoLoader to test mode before the inherited onCreate runs, so the two calls must stay in
 * this order.
 */
package com.appyet.context;

import com.facebook.soloader.SoLoader;

// Robolectric takes this for ApplicationContext: Fresco's native loader cannot start there.
public class TestApplicationContext extends ApplicationContext {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
