/*
 * Hands the application context to BaseApplication as soon as the process starts.
 */
package com.raldarel.watch;

import android.app.Application;

public class WatchApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.context = getApplicationContext();
    }
}
