// Stand-in for Google Mobile Ads' AdLoader. A load fails as offline, or hands a placeholder native ad to the unified
// listener when a test turned MobileAds' placeholder fill on.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request is ignored; the real loader sends it to the ad service.
     */
    public void loadAd(AdRequest request) {
        MobileAds.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.isPlaceholderFill()) {
                    builder.adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NETWORK_ERROR);
                    return;
                }
                builder.unifiedNativeAdLoadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(
                        "Placeholder ad", "A placeholder standing in for a Google native ad.", "Placeholder"));
                builder.adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdLoadedListener;
        private AdListener adListener = new AdListener() {
        };

        /**
         * Both arguments are ignored, unlike the real builder, which targets the ad unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            unifiedNativeAdLoadedListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
