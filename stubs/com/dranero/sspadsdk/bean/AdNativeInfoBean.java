// Stand-in for the ad network SDK's loaded-ad bean.
package com.dranero.sspadsdk.bean;

public class AdNativeInfoBean {
    public final String placeId;

    public AdNativeInfoBean(String placeId) {
        this.placeId = placeId;
    }
}
