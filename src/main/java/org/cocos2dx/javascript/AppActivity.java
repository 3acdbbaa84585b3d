/*
 * Hosts the game screen: onCreate records the instance for the static getter, opens the splash ad
 * screen on top, starts the fixed notification service and asks the image manager to fetch
 * notification images.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.dranero.tea.notify.NotifyImgManager;
import com.dranero.tea.notify.NotifyService;
import com.dranero.tea.splash.SplashAdActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen; the splash ad opens over it.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate, so it is null before the first creation and points to the latest instance
     * after that.
     */
    private static AppActivity activity;

    public static AppActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        startActivity(new Intent(this, SplashAdActivity.class));
        NotifyService.startFixedNotificationServiceFast(this);
        NotifyImgManager.getInstance().getNotifyImgs(this);
    }
}
