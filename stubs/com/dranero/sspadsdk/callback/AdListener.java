// Stand-in for the ad network SDK's ad callbacks.
package com.dranero.sspadsdk.callback;

import com.dranero.sspadsdk.bean.AdNativeInfoBean;

import java.util.List;

public interface AdListener {
    void onDataLoadSuccess(List<AdNativeInfoBean> data);

    void onDataLoadAdFailed(int code, String message);

    void onAdViewShow();

    void onAdViewClick();

    void onAdClose();
}
