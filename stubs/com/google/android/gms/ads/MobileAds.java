// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads), which no registry here
// serves. No ad service is reached: every load ends as it does offline, unless a test turns the placeholder fill on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MobileAds {
    /** The error code that a load without a network reports. */
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private static boolean placeholderFill;

    public static void initialize(Context context, String applicationId) {
        Log.d("Ads", "Mobile Ads stand-in initialized for " + applicationId);
    }

    /** Only for a test's own call: while on, loads fill with a placeholder ad. */
    public static void setPlaceholderFill(boolean fill) {
        placeholderFill = fill;
    }

    static boolean isPlaceholderFill() {
        return placeholderFill;
    }

    /** Load results reach the listeners on the main thread, as the real SDK delivers them. */
    static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
