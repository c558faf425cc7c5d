/*
 * Records two sticky flags in ImbaStorage from incoming broadcasts: "ti" once the stored delay has
 * passed since first install, and "pa" when the intent is a package-added action.
 */
package com.brasavan.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ImbaReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(ImbaReceiver.class.getSimpleName(), intent.getAction());

        ImbaStorage storage = ImbaStorage.get(context);

        // Nothing left to record once both flags are set
        if (storage.getBoolean("ti", false) && storage.getBoolean("pa", false))
            return;

        long installTimeInMilliseconds = AndroidUtil.getFirstInstallTime(context);
        // Default delay is one day in milliseconds
        int delay = storage.getInt("delay", 86400000);
        // For example, an install 25 hours ago gives 90,000,000 ms, which meets the default
        // 86,400,000, so "ti" is set; neither flag is ever cleared here.
        if (System.currentTimeMillis() - installTimeInMilliseconds >= delay) {
            storage.putBoolean("ti", true);
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            storage.putBoolean("pa", true);
        }
    }
}
