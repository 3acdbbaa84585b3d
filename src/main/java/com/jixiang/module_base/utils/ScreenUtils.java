package com.jixiang.module_base.utils;

import android.app.Activity;
import android.content.Context;

import com.jixiang.module_base.manager.AppPageManager;

import java.util.List;

/**
 * Answers from the screens AppPageManager tracks.
 */
public class ScreenUtils {
    /** The number of the app's live activities: 0 when it has none. */
    public static int isAppAlive(Context context, String packageName) {
        return context.getPackageName().equals(packageName) ? AppPageManager.activities.size() : 0;
    }

    /** The class name of the last resumed live activity that is not finishing, else null. */
    public static String getTopActivity(Context context) {
        List<Activity> activities = AppPageManager.activities;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) return activity.getClass().getName();
        }
        return null;
    }
}
