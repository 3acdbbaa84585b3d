/*
 * Turns a notification-click broadcast into bringing the app to the front; any other action is
 * only logged. When ScreenUtils.isAppAlive returns 0 it uses the package's launch intent with a
 * NOTIFY extra. Otherwise it reopens the activity reported as on top, or falls back to
 * SplashActivity with NOTIFY. It then records a click point.
 */
package com.dranero.tea.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranero.tea.GameApplication;
import com.dranero.tea.splash.SplashActivity;
import com.jixiang.module_base.burypoint.BusyPointButtonViewQuery;
import com.jixiang.module_base.utils.LogUtils;
import com.jixiang.module_base.utils.ScreenUtils;
import com.jixiang.module_base.utils.SimpleUtils;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("xxxxx", intent.getAction());
        if (NotifycationUtil.Companion.getACTION_NOTIFY_CLICK().equals(intent.getAction())) {
            Intent launchIntent;
            // A result of 0 takes the launch-intent path; any other value reuses the running
            // activity stack.
            if (ScreenUtils.isAppAlive(context, context.getPackageName()) == 0) {
                launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                launchIntent.putExtra("NOTIFY", true);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                String topActivity = ScreenUtils.getTopActivity(context);
                if (topActivity != null) {
                    launchIntent = new Intent();
                    launchIntent.setClassName(context, topActivity);
                } else {
                    launchIntent = new Intent(context, SplashActivity.class);
                    launchIntent.putExtra("NOTIFY", true);
                }
            }
            // NEW_TASK is needed because startActivity is called from a receiver context, not an
            // activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
            SimpleUtils.clickPointAll(GameApplication.getApplication(), BusyPointButtonViewQuery.bh_tzl);
        }
    }
}
