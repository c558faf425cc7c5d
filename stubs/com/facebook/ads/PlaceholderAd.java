// Part of the Audience Network stand-in: the load that its ads share. A load fails as it does offline, or fills with
// a placeholder when a test turned AudienceNetworkAds' placeholder fill on; the listener hears on the main thread.
package com.facebook.ads;

abstract class PlaceholderAd<L extends AdListener> implements Ad {
    L listener;
    boolean loaded;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AudienceNetworkAds.postToMainThread(new Runnable() {
            @Override
            public void run() {
                loaded = AudienceNetworkAds.isPlaceholderFill();
                if (listener == null) return;
                if (loaded) {
                    listener.onAdLoaded(PlaceholderAd.this);
                } else {
                    listener.onError(PlaceholderAd.this, AdError.NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
