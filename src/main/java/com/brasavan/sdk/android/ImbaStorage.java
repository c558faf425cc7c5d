/*
 * Wraps the private "imba_storage" preferences file. Each get() builds a new wrapper over that
 * same file, so separate instances always read the same values.
 */
package com.brasavan.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in preferences across restarts.
 */
public class ImbaStorage {
    private final SharedPreferences prefs;

    private ImbaStorage(Context context) {
        prefs = context.getSharedPreferences("imba_storage", Context.MODE_PRIVATE);
    }

    public static ImbaStorage get(Context context) {
        return new ImbaStorage(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory value at once and writes it to disk in the background, so
        // the next read sees it right away.
        prefs.edit().putBoolean(key, value).apply();
    }
}
