/*
 * Wraps the com.facebook.ads interstitial and native ads behind the BaseAdManager interface. Each
 * request method creates a fresh ad object, forwards SDK callbacks to the inherited adListener and
 * starts an asynchronous load; the loaded checks and showInterAd then read the stored ad. A loaded
 * native ad is filled into a layout inflated from the named resource and placed into the caller's
 * container. shouldShowAd returns true here, so the gating checks reduce to argument and
 * load-state checks; destroy releases both ads.
 */
package com.bralevex.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.bralevex.boom.Boom;

import java.util.ArrayList;
import java.util.List;

public class FbAdManager extends BaseAdManager {
    /**
     * Holds the latest requested interstitial; null until requestInterAd passes its checks, so
     * isInterAdLoaded returns false before then.
     */
    private InterstitialAd mInterstitialAd;
    private NativeAd mNativeAd;
    private Boom boom;
    /**
     * Inflated anew on each native request; populateNativeAdView places it inside the
     * NativeAdLayout, and boom looks up the ad fields within it.
     */
    private View nativeAdView;

    public FbAdManager(Context context) {
        super(context);
    }

    @Override
    public void requestInterAd(String adUnitId) {
        // Telling the listener onWillNotRequest lets the caller continue without waiting for a
        // load that never starts.
        if (!shouldShowAd() || TextUtils.isEmpty(adUnitId)) {
            if (adListener != null) {
                adListener.onWillNotRequest();
            }
            return;
        }
        Log.d("ADS", "req fb interstitial ad = " + adUnitId);
        mInterstitialAd = new InterstitialAd(context, adUnitId);
        // The listener is attached only if one is set before this request. A listener set later,
        // or null, receives no events from this interstitial.
        if (adListener != null) {
            mInterstitialAd.setAdListener(new InterstitialAdListener() {
                // Captured from the field already checked non-null above, so the callbacks below
                // call it without null checks.
                private final AdListener adListener = FbAdManager.this.adListener;

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    adListener.onAdOpened();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    adListener.onAdClosed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    adListener.onAdFailedToLoad();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adListener.onAdLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    adListener.onAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    adListener.onAdImpression();
                }
            });
        }
        // Loading is asynchronous; isInterAdLoaded stays false until the SDK has the ad.
        mInterstitialAd.loadAd();
    }

    @Override
    public boolean isInterAdLoaded() {
        return shouldShowAd()
                && mInterstitialAd != null
                && mInterstitialAd.isAdLoaded();
    }

    @Override
    public void showInterAd() {
        // Does nothing unless an ad has been requested and has finished loading, so callers check
        // isInterAdLoaded first, as showInter does.
        if (!shouldShowAd()) {
            return;
        }
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isAdLoaded()) {
                Log.d("ADS", "show fb interstitial ad");
                mInterstitialAd.show();
            }
        }
    }

    @Override
    public void requestNativeAd(final ViewGroup viewGroup, String nativeLayoutName, String adUnitId) {
        // A null container only logs and returns, without onWillNotRequest, unlike the checks
        // below.
        if (viewGroup == null) {
            Log.e("ADS", "viewGroup is null");
            return;
        }
        if (!shouldShowAd() || TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(nativeLayoutName)) {
            if (adListener != null) {
                adListener.onWillNotRequest();
            }
            return;
        }
        Log.d("ADS", "req fb native ad = " + adUnitId);
        // Inflated with no parent, so the view gets its layout params only when
        // populateNativeAdView adds it.
        nativeAdView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(getLayoutId(nativeLayoutName), null);
        // Rebinds boom to the new view so the id lookups in populateNativeAdView search this ad
        // layout.
        boom = Boom.bind(context, nativeAdView);
        mNativeAd = new NativeAd(context, adUnitId);
        mNativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("ADS", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("ADS", "Native ad failed to load: " + adError.getErrorMessage());
                if (adListener != null) {
                    adListener.onAdFailedToLoad();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("ADS", "Native ad is loaded and ready to be displayed!");
                // The listener hears of every load, including one from a replaced ad that the
                // check below then drops.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                // Only show the ad this manager currently holds
                if (mNativeAd == null || mNativeAd != ad) {
                    return;
                }

                NativeAdLayout nativeAdLayout = new NativeAdLayout(context);
                populateNativeAdView(nativeAdLayout, mNativeAd);
                // Clears any earlier ad or placeholder so the container holds exactly this one.
                viewGroup.removeAllViews();
                viewGroup.addView(nativeAdLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("ADS", "Native ad clicked!");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("ADS", "Native ad impression logged!");
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }
        });
        mNativeAd.loadAd();
    }

    @Override
    public boolean isNativeAdLoaded() {
        return shouldShowAd()
                && mNativeAd != null
                && mNativeAd.isAdLoaded();
    }

    private void populateNativeAdView(NativeAdLayout nativeAdLayout, NativeAd nativeAd) {
        // Unregister last ad
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.

        nativeAdLayout.addView(nativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout adChoicesContainer = boom.findViewById("zimba_ad_choices_container");
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
        // Clearing first keeps a single options view in the container if it is filled again.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView nativeAdIcon = boom.findViewById("zimba_ad_icon");
        TextView nativeAdTitle = boom.findViewById("zimba_ad_headline");
        View nativeAdBanner = boom.findViewById("zimba_ad_banner");
        TextView nativeAdSocialContext = boom.findViewById("zimba_ad_social_context");
        TextView nativeAdBody = boom.findViewById("zimba_ad_body");//maybe is null
        TextView sponsoredLabel = boom.findViewById("zimba_ad_sponsored_label");//maybe is null
        Button nativeAdCallToAction = boom.findViewById("zimba_ad_call_to_action");

        // The headline field shows the advertiser name.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        if (nativeAdBody != null) {
            nativeAdBody.setText(nativeAd.getAdBodyText());
        }
        if (nativeAdSocialContext != null) {
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        }
        // INVISIBLE keeps the button's space in the layout when there is no call to action, unlike
        // GONE.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        if (sponsoredLabel != null) {
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        }

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // The SDK limits clicks to the views in this list: the title and the call-to-action
        // button.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        if (nativeAdBanner != null && nativeAdBanner instanceof MediaView) {
            nativeAd.registerViewForInteraction(
                    nativeAdView,
                    (MediaView) nativeAdBanner,
                    nativeAdIcon,
                    clickableViews);
        } else {
            nativeAd.registerViewForInteraction(
                    nativeAdView,
                    nativeAdIcon,
                    clickableViews);
        }
    }


    @Override
    public void destroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        if (mNativeAd != null) {
            // Unregistering before destroy detaches the ad from the views it was registered on.
            mNativeAd.unregisterView();
            mNativeAd.destroy();
        }
    }

    @Override
    public boolean shouldShowAd() {
        // Overrides the base gate to allow ads unconditionally, so every shouldShowAd check in
        // this class passes.
        return true;
    }


}
