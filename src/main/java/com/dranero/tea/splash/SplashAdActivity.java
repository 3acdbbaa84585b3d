/*
 * Shows a splash ad full screen and closes once the ad fails, is closed, or gives no response
 * within 8 seconds. onCreate sets up the window and the handler, then calls initViewState, which
 * resolves the ad place id and builds SdkSplashAd with its listener. It then calls loadData, which
 * starts loading and posts the timeout. The adResponse flag is shared between the listener and the
 * timeout: any SDK callback sets it, so the timeout finishes the screen only when the SDK stays
 * silent.
 */
package com.dranero.tea.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dranero.sspadsdk.ads.SdkSplashAd;
import com.dranero.sspadsdk.bean.AdNativeInfoBean;
import com.dranero.sspadsdk.callback.AdListener;
import com.dranero.tea.R;
import com.jixiang.module_base.base.BaseActivity;
import com.jixiang.module_base.manager.AppPageManager;
import com.jixiang.module_base.manager.ad.AppAdManger;
import com.jixiang.module_base.manager.ad.AppAdService;

import java.lang.ref.WeakReference;
import java.util.List;

public class SplashAdActivity extends BaseActivity {

    FrameLayout vg_act_splash_container;
    SdkSplashAd splashAd;

    private FrameLayout rl_root;
    private MyHandler mHandler;
    /**
     * Set by every ad callback. Once true, the 8-second timeout no longer closes the screen.
     */
    private boolean adResponse = false;
    private String adIdSplash = "";

    /**
     * Static handler with a weak reference, so the pending delayed message does not hold the
     * activity after it is gone.
     */
    public static class MyHandler extends Handler {
        WeakReference<SplashAdActivity> activityRef;

        MyHandler(SplashAdActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashAdActivity activity = activityRef.get();
            if (activity != null) {
                activity.handFinish();
            }
        }
    }

    /**
     * Example: if onDataLoadSuccess arrives at 2 s, the message at 8 s does nothing, and the ad's
     * close or failure callback ends the screen.
     */
    private void handFinish() {
        if (!adResponse) {
            splashFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_ad);
        rl_root = findViewById(R.id.rl_root);
        mHandler = new MyHandler(this);

        initViewState();
        loadData();
    }

    @Override
    protected void initListener() {

    }

    protected void initViewState() {
        vg_act_splash_container = findViewById(R.id.vg_act_splash_container);
        // An empty place id means no splash ad is configured, and the screen closes at once.
        adIdSplash = AppAdManger.Companion.getInstance().getAdPlaceId(AppAdService.INSTANCE.getGY_SPLASH_AD());
        if (TextUtils.isEmpty(adIdSplash)) {
            splashFinish();
            return;
        }
        splashAd = new SdkSplashAd(this, adIdSplash, vg_act_splash_container);
        splashAd.setAdListener(new AdListener() {

            @Override
            public void onDataLoadSuccess(List<AdNativeInfoBean> data) {
                // Success, show and click only mark a response; closing is left to onAdClose or a
                // failure.
                adResponse = true;
            }

            @Override
            public void onDataLoadAdFailed(int code, String message) {
                adResponse = true;
                splashFinish();
            }

            @Override
            public void onAdViewShow() {
                adResponse = true;
            }

            @Override
            public void onAdViewClick() {
                adResponse = true;
            }

            @Override
            public void onAdClose() {
                adResponse = true;
                splashFinish();
            }
        });
    }

    @Override
    protected void loadData() {
        synchronized (this) {
            try {
                splashAd.loadAd();
                // Any message sent to MyHandler triggers the timeout check; 1 is only its what
                // value.
                mHandler.sendEmptyMessageDelayed(1, 8000);
            } catch (Exception e) {
                // If starting the load throws, the screen closes instead of waiting for the
                // timeout.
                splashFinish();
            }
        }
    }

    @Override
    protected void onResume() {
        // Static flag that is true while this screen is resumed and cleared in onStop, for other
        // code to read.
        AppPageManager.isSplashAdResume = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        AppPageManager.isSplashAdResume = false;
        super.onStop();
    }

    public void splashFinish() {
        finish();
    }
}
