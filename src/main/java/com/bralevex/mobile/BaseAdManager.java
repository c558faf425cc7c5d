/*
 * Declares the operations an ad network manager must implement. Shares the context, the listener
 * and name-to-id helpers that resolve names in the context's package.
 */
package com.bralevex.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdManager {

    protected Context context;
    protected AdListener adListener;

    public BaseAdManager(Context context) {
        this.context = context;
    }

    /**
     * AdmobAdManager copies this field when a request is made, so a listener set later does not
     * reach requests already in progress.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public abstract void requestInterAd(String id);

    public abstract boolean isInterAdLoaded();

    public abstract void showInterAd();

    public abstract void requestNativeAd(ViewGroup viewGroup, String layout, String id);

    public abstract boolean isNativeAdLoaded();

    public abstract boolean shouldShowAd();

    public abstract void destroy();

    protected <T extends View> T findViewById(View view, String idName) {
        return view.findViewById(getId(context, idName));
    }

    protected int getLayoutId(String name) {
        return getId(context, "layout", name);
    }

    protected int getId(Context context, String name) {
        return getId(context, "id", name);
    }

    /**
     * Returns 0 when no resource of that type and name exists in the context's package.
     */
    protected static int getId(Context context, String defType, String idName) {
        return context.getResources().getIdentifier(idName, defType, context.getPackageName());
    }
}
