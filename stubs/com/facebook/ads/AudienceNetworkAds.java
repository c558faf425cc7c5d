// Stand-in for Facebook's Audience Network SDK (com.facebook.ads), whose served build ships its logic as a dex file
// that the JVM can't load. No ad service is reached: every load ends as it does offline, unless a test turns the
// placeholder fill on.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AudienceNetworkAds {
    private static boolean placeholderFill;

    public static void initialize(Context context) {
        Log.d("Ads", "Audience Network stand-in initialized");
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
