package com.bralevex.mobile;

/**
 * Ad events forwarded by the ad managers, whatever the network. Each callback does nothing until a caller overrides
 * it.
 */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    /** Nothing was requested, because ads are off or the unit id or layout is empty. */
    public void onWillNotRequest() {
    }
}
