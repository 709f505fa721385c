/*
 * Registers itself for activity lifecycle callbacks and keeps a list of live activities. Each
 * activity is added when it is created and removed when it is destroyed, and exit() finishes every
 * one still listed.
 */
package com.pj.collection.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application. It keeps the list of open activities so that exit() can end them all.
 */
public class HaiBaoApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static HaiBaoApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static HaiBaoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getInstance returns null before the Application is created.
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    /** Ends every activity of the app. */
    public void exit() {
        // Walks a copy so that a removal by onActivityDestroyed cannot change the list during the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
