/*
 * Shows a list of image resource ids in a Banner view located by id. Each constructor stores a
 * context, looks up the banner, then calls init, which gives the banner a loader that makes an
 * ImageView per id, the scaling page transformer and a touch listener that only logs; bindData
 * then hands the ids to the banner.
 */
package com.brasavan.sdk.sub.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bralevex.boom.Boom;

import java.util.List;

public class BannerDisplayer {

    public static final String TAG = "IMBA";

    private Context context;
    private Banner banner;
    private BannerLoader<Integer, ImageView> bannerLoader;

    public BannerDisplayer(Activity activity, String id) {
        this.context = activity;
        banner = Boom.findViewById(activity, id);
        init();
    }

    public BannerDisplayer(Fragment fragment, String id) {
        this.context = fragment.getContext();
        banner = Boom.findViewById(fragment, id);
        init();
    }

    public BannerDisplayer(Context context, View view, String id) {
        this.context = context;
        banner = Boom.findViewById(context, view, id);
        init();
    }

    /**
     * Runs last in every constructor because each step here uses the banner field.
     */
    private void init() {
        bannerLoader = new BannerLoader<Integer, ImageView>() {
            @Override
            public void bindView(Context context, Integer data, ImageView view) {
                // Each item is taken as a drawable resource id and decoded into a bitmap.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), data);
                view.setImageBitmap(bitmap);
            }

            @Override
            public ImageView getView(Context context) {
                return new ImageView(context);
            }
        };
        banner.setBannerLoader(bannerLoader);
        banner.setPageTransformer(new ScaleCenterTransformer());
        banner.setOnBannerTouchListener(new Banner.BannerTouchListener() {
            @Override
            public void onTouch() {
                Log.d(TAG, "banner touched");
            }
        });
    }

    /**
     * Items must be drawable resource ids, since the loader decodes each one as such.
     */
    public void bindData(List<Integer> data) {
        banner.setData(data);
    }

}
