// Stand-in for the sign-in SDK that YSDKHelper starts: records the activity it was started with.
package com.signin;

import android.app.Activity;
import android.util.Log;

public class SignInSdk {
    public static Activity startedWith;

    public static void start(Activity activity) {
        startedWith = activity;
        Log.i("SignInSdk", "started with " + activity);
    }
}
