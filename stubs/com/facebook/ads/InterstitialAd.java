// Stand-in for Audience Network's InterstitialAd: showing a loaded placeholder displays it once.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd extends PlaceholderAd<InterstitialAdListener> {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Logs and notifies instead of opening the real SDK's full-screen ad.
     */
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
}
