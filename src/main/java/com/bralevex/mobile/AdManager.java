/*
 * Gives callers one entry point for ads. The constructor picks an ad-network implementation from
 * the options' selected network, and each later call forwards to it with the unit ids and layout
 * from that network's AdOptions. Requests are dropped early when the ids they need are empty.
 */
package com.bralevex.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

public class AdManager {

    private BaseAdManager adManager;
    private AdManagerOptions adManagerOptions;

    public static AdManager newInstance(Context context, AdManagerOptions adManagerOptions) {
        return new AdManager(context, adManagerOptions);
    }

    public AdManager(Context context, AdManagerOptions adManagerOptions) {
        this.adManagerOptions = adManagerOptions;
        AdManagerOptions.AdNetwork network = adManagerOptions.getAdNetwork();
        switch (network) {
            case ADMOB:
                adManager = new AdmobAdManager(context);
                break;
            case FACEBOOK:
                adManager = new FbAdManager(context);
                break;
        }
    }

    public AdManagerOptions getAdManagerOptions() {
        return adManagerOptions;
    }

    public void requestInterAd() {
        // getAdOptions() looks up the selected network's entry, so AdOptions must have been added
        // for that network. TextUtils.isEmpty treats null as empty. A request skipped here never
        // reaches the manager, so no onWillNotRequest callback fires.
        if (TextUtils.isEmpty(adManagerOptions.getAdOptions().getInterAdUnitId())) return;
        adManager.requestInterAd(adManagerOptions.getAdOptions().getInterAdUnitId());
    }

    public boolean isInterAdLoaded() {
        return adManager.isInterAdLoaded();
    }

    public void showInterAd() {
        adManager.showInterAd();
    }

    public void requestNativeAd(ViewGroup viewGroup) {
        if (viewGroup == null) {
            Log.e("ADS", "native parent is null");
            return;
        }
        // Both the layout name and the unit id are needed. Skipping here also sends no
        // onWillNotRequest.
        if (TextUtils.isEmpty(adManagerOptions.getAdOptions().getNativeAdLayout()) ||
                TextUtils.isEmpty(adManagerOptions.getAdOptions().getNativeAdUnitId())) {
            return;
        }
        adManager.requestNativeAd(viewGroup, adManagerOptions.getAdOptions().getNativeAdLayout(),
                adManagerOptions.getAdOptions().getNativeAdUnitId());
    }

    public boolean isNativeAdLoaded() {
        return adManager.isNativeAdLoaded();
    }

    public void setAdListener(AdListener adListener) {
        adManager.setAdListener(adListener);
    }

    public void destroy() {
        adManager.destroy();
    }
}
