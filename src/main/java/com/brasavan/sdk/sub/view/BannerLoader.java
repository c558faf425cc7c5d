package com.brasavan.sdk.sub.view;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of a banner page and binds one item of the banner's data to it.
 */
public interface BannerLoader<T, V extends View> {
    void bindView(Context context, T data, V view);

    V getView(Context context);
}
