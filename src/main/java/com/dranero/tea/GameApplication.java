/*
 * Sets up the process before any screen: keeps this instance for static access, initialises MMKV,
 * and starts AppPageManager's activity tracking, which getApp() callers need.
 */
package com.dranero.tea;

import android.app.Application;

import com.jixiang.module_base.manager.AppPageManager;
import com.tencent.mmkv.MMKV;

public class GameApplication extends Application {
    public static GameApplication application;

    public static GameApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        MMKV.initialize(this);
        AppPageManager.init(this);
    }
}
