// Stand-in for the ad network SDK's splash ad: a plain placeholder ad; reports load and show once it is on screen, a tap reports click then close.
package com.dranero.sspadsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranero.sspadsdk.bean.AdNativeInfoBean;
import com.dranero.sspadsdk.callback.AdListener;

import java.util.Collections;

public class SdkSplashAd {
    private final Activity activity;
    private final String placeId;
    private final ViewGroup container;
    private AdListener listener;

    public SdkSplashAd(Activity activity, String placeId, ViewGroup container) {
        this.activity = activity;
        this.placeId = placeId;
        this.container = container;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Fails at once with no network; else shows the ad. */
    public void loadAd() {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onDataLoadAdFailed(-1, "no network");
            return;
        }
        TextView ad = new TextView(activity);
        ad.setText("AD " + placeId);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(0xFFFFC107);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> {
            listener.onAdViewClick();
            listener.onAdClose();
        });
        container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ad.post(() -> {
            listener.onDataLoadSuccess(Collections.singletonList(new AdNativeInfoBean(placeId)));
            listener.onAdViewShow();
        });
    }
}
