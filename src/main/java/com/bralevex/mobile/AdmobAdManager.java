/*
 * Implements the ad manager for the Google Mobile Ads SDK, covering interstitial and unified
 * native ads. Interstitials are created anew on each request and shown only once loaded. A native
 * request inflates the named layout and binds a Boom to it. When the SDK delivers the ad, the
 * callback restores that request's layout into the shared fields, wraps it in a
 * UnifiedNativeAdView, fills asset views found by fixed id names and replaces the parent's
 * children with it. Both paths adapt SDK callbacks to the package's AdListener, as it stood when
 * the request was made.
 */
package com.bralevex.mobile;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bralevex.boom.Boom;

import java.util.List;

public class AdmobAdManager extends BaseAdManager {

    /**
     * Replaced on every interstitial request, so isInterAdLoaded and showInterAd only see the
     * latest one.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * The last native ad delivered. It is destroyed when a newer one arrives or when destroy() is
     * called.
     */
    private UnifiedNativeAd mUnifiedNativeAd;
    /**
     * Holds the layout and id resolver of the native ad being populated. requestNativeAd sets
     * them, and the load callback resets them to its own request's values before
     * populateUnifiedNativeAdView reads them.
     */
    private Boom boom;
    private View nativeAdView;

    public AdmobAdManager(Context context) {
        super(context);
    }


    @Override
    public void requestInterAd(String adUnitId) {
        // A false shouldShowAd or an empty unit id ends the request and reports onWillNotRequest
        // if a listener is set.
        if (!shouldShowAd() || TextUtils.isEmpty(adUnitId)) {
            if (adListener != null) adListener.onWillNotRequest();
            return;
        }
        Log.d("ADS", "req interstitial ad = " + adUnitId);

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adUnitId);
        // The listener is attached only if it was set before this call; one set later, or null, is
        // not seen by this request.
        if (adListener != null) {
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                private final AdListener adListener = AdmobAdManager.this.adListener;

                @Override
                public void onAdClosed() {
                    adListener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The SDK error code is not passed on; the listener only learns that loading
                    // failed.
                    adListener.onAdFailedToLoad();
                }

                @Override
                public void onAdOpened() {
                    adListener.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    adListener.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    adListener.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    adListener.onAdImpression();
                }
            });
        }
        // Sends a default request with no extra targeting.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean isInterAdLoaded() {
        // False before any request and while the latest request is still loading.
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    @Override
    public void showInterAd() {
        // Nothing happens if the latest interstitial has not loaded yet, and no callback reports
        // it.
        if (!shouldShowAd()) return;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            Log.d("ADS", "show interstitial ad");
            mInterstitialAd.show();
        }
    }

    @Override
    public void requestNativeAd(ViewGroup viewGroup, String layoutName, String adUnitId) {
        // A null parent returns without onWillNotRequest, unlike the empty-id case below.
        if (viewGroup == null) {
            Log.e("ADS", "viewGroup is null");
            return;
        }
        if (!shouldShowAd() || TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(layoutName)) {
            if (adListener != null) adListener.onWillNotRequest();
            return;
        }
        Log.d("ADS", "req native ad = " + adUnitId);
        // Inflated without a parent, so the layout gets its params only when
        // populateUnifiedNativeAdView adds it with MATCH_PARENT width and WRAP_CONTENT height.
        nativeAdView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutId(layoutName), null);
        // Ids are resolved only inside the inflated layout. The load callback puts this request's
        // layout back in these fields, so a later request does not take it over.
        boom = Boom.bind(context, nativeAdView);
        final View requestAdView = nativeAdView;
        final Boom requestBoom = boom;
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Log.d("ADS", "unifiedNativeAd loaded");
                // The ad that this one replaces is released.
                if (mUnifiedNativeAd != null) mUnifiedNativeAd.destroy();
                mUnifiedNativeAd = unifiedNativeAd;
                nativeAdView = requestAdView;
                boom = requestBoom;
                // A fresh wrapper view is made for each delivered ad.
                UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                // All children are removed first, so the parent keeps only the newest ad view.
                viewGroup.removeAllViews();
                viewGroup.addView(adView);
            }
        });

        // Video assets in native ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        if (adListener != null) {
            builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                // The listener set when this request was made, as for the interstitial.
                private final AdListener adListener = AdmobAdManager.this.adListener;

                @Override
                public void onAdClosed() {
                    adListener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adListener.onAdFailedToLoad();
                }

                @Override
                public void onAdOpened() {
                    adListener.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    adListener.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    adListener.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    adListener.onAdImpression();
                }
            });
        }
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean isNativeAdLoaded() {
        // True from the first delivered native ad on; nothing here sets the field back to null.
        return mUnifiedNativeAd != null;
    }

    @Override
    public boolean shouldShowAd() {
        // Always true, so the shouldShowAd checks in the request and show methods never block
        // here.
        return true;
    }

    @Override
    public void destroy() {
        // Only the native ad is released; the interstitial field is left as is.
        if (mUnifiedNativeAd != null) mUnifiedNativeAd.destroy();
    }

    /**
     * Expects nativeAdView and boom to hold this ad's layout, which the load callback ensures. Ids
     * are looked up only inside that layout.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.addView(nativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // zimba_ad_banner is registered as the media view when the layout declares a MediaView
        // there. Otherwise it is registered as a plain image view, which may be null.
        View mediaView = boom.findViewById("zimba_ad_banner");
        if (mediaView != null && mediaView instanceof MediaView)
            adView.setMediaView((MediaView) mediaView);
        else adView.setImageView(mediaView);
        adView.setHeadlineView(boom.findViewById("zimba_ad_headline"));
        adView.setBodyView(boom.findViewById("zimba_ad_body"));
        adView.setCallToActionView(boom.findViewById("zimba_ad_call_to_action"));
        adView.setIconView(boom.findViewById("zimba_ad_icon"));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon is set only when both the view and the ad's icon asset exist.
        if (adView.getIconView() != null && nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setBackgroundColor(Color.WHITE);
        }
        if (adView.getImageView() != null) {
            // Only the first image is shown; for example, an ad with three images fills the view
            // with images.get(0). With no images, the view keeps its layout content.
            if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                ((ImageView)adView.getImageView()).setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            }
        }

        // The ad is registered only after the asset views are assigned, so the SDK knows which
        // views belong to it.
        adView.setNativeAd(nativeAd);
        Log.d("ADS", "native ad populated");
    }

    private void populateAppInstallAdView(NativeAppInstallAd installAd, NativeAppInstallAdView adView) {
        adView.addView(nativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setImageView(boom.findViewById("zimba_ad_banner"));
        adView.setHeadlineView(boom.findViewById("zimba_ad_headline"));
        adView.setBodyView(boom.findViewById("zimba_ad_body"));
        adView.setCallToActionView(boom.findViewById("zimba_ad_call_to_action"));
        adView.setIconView(boom.findViewById("zimba_ad_icon"));
        ((TextView) adView.getHeadlineView()).setText(installAd.getHeadline());
        if (adView.getBodyView() != null)
            ((TextView) adView.getBodyView()).setText(installAd.getBody());
        ((Button) adView.getCallToActionView()).setText(installAd.getCallToAction());
        adView.getCallToActionView().setBackgroundColor(Color.parseColor("#109D58"));
        if (adView.getIconView() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(installAd.getIcon().getDrawable());
            adView.getIconView().setBackgroundColor(Color.WHITE);
        }
        if (adView.getImageView() != null)
            ((ImageView) adView.getImageView()).setImageDrawable(installAd.getImages().get(0).getDrawable());
        adView.setNativeAd(installAd);
        Log.d("ADS", "app install ad populated");
    }

    private void populateContentAdView(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.addView(nativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setImageView(boom.findViewById("zimba_ad_banner"));
        adView.setHeadlineView(boom.findViewById("zimba_ad_headline"));
        adView.setBodyView(boom.findViewById("zimba_ad_body"));
        adView.setCallToActionView(boom.findViewById("zimba_ad_call_to_action"));
        adView.setLogoView(boom.findViewById("zimba_ad_icon"));
        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        if (adView.getBodyView() != null)
            ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        adView.getCallToActionView().setBackgroundColor(Color.parseColor("#1089E9"));
        if (adView.getImageView() != null) {
            List<NativeAd.Image> images = contentAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
        }

        // Some assets are optional: check if they are null before
        // touching them.
        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage != null && adView.getLogoView() != null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setBackgroundColor(Color.WHITE);
        }
        adView.setNativeAd(contentAd);
        Log.d("ADS", "content ad populated");
    }
}
