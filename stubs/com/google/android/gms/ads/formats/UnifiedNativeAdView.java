// Stand-in for Google Mobile Ads' view of a unified native ad, whose placeholder ads have no media to show.
package com.google.android.gms.ads.formats;

import android.content.Context;

public class UnifiedNativeAdView extends NativeAdView {
    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAd(UnifiedNativeAd unifiedNativeAd) {
    }
}
