/*
 * Shrinks ViewPager pages as they move off centre, from full size at position 0 down to scale 0.85
 * at one page away and beyond.
 */
package com.brasavan.sdk.sub.view;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleCenterTransformer implements ViewPager.PageTransformer {

    private float scale = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = page.getWidth();
        // Pivot at the bottom edge, so scaled pages stay anchored to the bottom.
        page.setPivotY(page.getHeight());
        page.setPivotX(pageWidth / 2);

        if (position < -1F) { // [-Infinity,-1)
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setPivotX(pageWidth);
        } else if (position > 1) { // (1,+Infinity]
            page.setPivotX(0);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else if (position < 0) {
            // Example: position -0.5 gives 0.5 * 0.15 + 0.85 = 0.925, with the pivot at 0.75 of
            // the width.
            float pageScale = (1 + position) * (1 - scale) + scale;
            page.setScaleX(pageScale);
            page.setScaleY(pageScale);
            page.setPivotX(pageWidth * (0.5f + 0.5f * -position));
        } else {
            float pageScale = (1 - position) * (1 - scale) + scale;
            page.setScaleX(pageScale);
            page.setScaleY(pageScale);
            // Pivot moves from the centre at position 0 to the left edge at position 1.
            page.setPivotX(pageWidth * ((1 - position) * 0.5f));
        }
    }
}
