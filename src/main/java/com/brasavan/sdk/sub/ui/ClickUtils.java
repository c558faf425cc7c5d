package com.brasavan.sdk.sub.ui;

import android.os.SystemClock;

/**
 * Guards controls against double taps.
 */
public class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /** True for a tap that follows the last one by less than MIN_CLICK_INTERVAL milliseconds. */
    public static boolean isJustClick() {
        long now = SystemClock.elapsedRealtime();
        boolean justClicked = now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return justClicked;
    }
}
