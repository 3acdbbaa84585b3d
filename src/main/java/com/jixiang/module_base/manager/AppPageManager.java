/*
 * Tracks the app's activities through lifecycle callbacks that init() registers; init() must run
 * in Application.onCreate, before any activity is created, or earlier screens are missing. A
 * shared static list keeps live activities in resume order, and a count of resumed screens answers
 * isResume().
 */
package com.jixiang.module_base.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's screens through the activity lifecycle callbacks that init() registers.
 */
public class AppPageManager implements Application.ActivityLifecycleCallbacks {
    public static boolean isSplashAdResume;
    /** Live activities; the last resumed one is last. */
    public static final List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Resumes minus pauses, so it is above 0 while a screen is in the foreground; volatile so
     * other threads see the latest count.
     */
    private static volatile int resumed;
    private static Application app;

    public static void init(Application application) {
        app = application;
        // Resetting here lets a repeated init() start from an empty list and a zero count, though
        // each call registers one more callback object.
        activities.clear();
        resumed = 0;
        application.registerActivityLifecycleCallbacks(new AppPageManager());
    }

    public static Application getApp() {
        return app;
    }

    public static boolean isResume() {
        return resumed > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        // Remove then add moves the activity to the end, so the last element is always the most
        // recently resumed one.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
