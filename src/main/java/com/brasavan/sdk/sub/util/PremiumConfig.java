/*
 * Reads and writes the subscription flag in the private "premium_config" preferences. Each get()
 * makes a fresh wrapper over that file, so all instances agree.
 */
package com.brasavan.sdk.sub.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The subscription state, kept in preferences across restarts.
 */
public class PremiumConfig {
    private static final String PREFS = "premium_config";
    private static final String KEY_SUBSCRIBED = "subscribed";
    private static final String KEY_FAKE_ACCOUNT = "fake_account";

    private final SharedPreferences mPrefs;

    private PremiumConfig(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PremiumConfig get(Context context) {
        return new PremiumConfig(context);
    }

    public boolean isSubscribed() {
        // Defaults to false, so a fresh install counts as not subscribed until setSubscribed(true)
        // is called.
        return mPrefs.getBoolean(KEY_SUBSCRIBED, false);
    }

    public void setSubscribed(boolean subscribed) {
        // apply() updates the in-memory value at once and saves it to disk in the background.
        mPrefs.edit().putBoolean(KEY_SUBSCRIBED, subscribed).apply();
    }

    /** An account marked as fake never counts as subscribed. */
    public boolean isFakeAccount() {
        return mPrefs.getBoolean(KEY_FAKE_ACCOUNT, false);
    }
}
