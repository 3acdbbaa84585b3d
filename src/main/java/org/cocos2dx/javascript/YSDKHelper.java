/*
 * Keeps one shared helper whose init hands the given activity to the sign-in SDK's start call.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import com.signin.SignInSdk;

/**
 * Starts the sign-in SDK.
 */
public class YSDKHelper {
    private static final YSDKHelper helper = new YSDKHelper();

    public static YSDKHelper getHelper() {
        return helper;
    }

    public void init(Activity activity) {
        SignInSdk.start(activity);
    }
}
