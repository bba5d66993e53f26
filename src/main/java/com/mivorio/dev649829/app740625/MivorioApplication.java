/*
 * Stores the application context in a static field during onCreate. getAppContext returns null
 * until then, including inside content providers, which Android creates before
 * Application.onCreate.
 */
package com.mivorio.dev649829.app740625;

import android.app.Application;
import android.content.Context;

/** The application; keeps its context for code that has none of its own. */
public class MivorioApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
