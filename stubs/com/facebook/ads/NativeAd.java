// Stand-in for Audience Network's NativeAd: a placeholder ad whose texts say what it is. Taps on the registered views
// count as clicks.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends PlaceholderAd<NativeAdListener> {
    private List<View> clickableViews;

    /**
     * Ignores its arguments, which the real SDK uses to request the ad.
     */
    public NativeAd(Context context, String placementId) {
    }

    public String getAdvertiserName() {
        return "Placeholder ad";
    }

    public String getAdBodyText() {
        return "A placeholder standing in for an Audience Network ad.";
    }

    public String getAdSocialContext() {
        return "Placeholder";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Placeholder";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /**
     * Drops the media view, which the real SDK fills with the ad's media.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
        registerViewForInteraction(view, adIconView, clickableViews);
    }

    public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
        unregisterView();
        this.clickableViews = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public void unregisterView() {
        if (clickableViews == null) return;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(null);
        }
        clickableViews = null;
    }
}
