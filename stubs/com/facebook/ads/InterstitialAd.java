// Stand-in for Audience Network's InterstitialAd. A load fails as offline, or fills with a placeholder when a test
// turned AudienceNetworkAds' placeholder fill on; showing a loaded placeholder displays it once.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AudienceNetworkAds.postToMainThread(new Runnable() {
            @Override
            public void run() {
                loaded = AudienceNetworkAds.isPlaceholderFill();
                if (listener == null) return;
                if (loaded) {
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, AdError.NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Log.d("Ads", "Placeholder interstitial shown for " + placementId);
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
