// Stand-in for Google Mobile Ads' InterstitialAd. A load fails as offline, or fills with a placeholder when a test
// turned MobileAds' placeholder fill on; showing a loaded placeholder opens it once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.postToMainThread(new Runnable() {
            @Override
            public void run() {
                loaded = MobileAds.isPlaceholderFill();
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.d("Ads", "Placeholder interstitial shown for " + adUnitId);
        adListener.onAdOpened();
        adListener.onAdImpression();
    }
}
