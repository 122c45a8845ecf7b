/*
 * Keeps the application context in a static field from onCreate, so code that has no Context at
 * hand, such as the screen rotation lookup, can still reach one.
 */
package com.pritario.h5game;

import android.app.Application;
import android.content.Context;

public class MainAplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Gives null until the application's onCreate has run.
     */
    public static Context getContextObject() {
        return context;
    }
}
