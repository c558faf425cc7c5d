package com.brasavan.sdk.android.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasavan.sdk.android.ImbaReceiver;

/**
 * Starts the SDK's messaging part: registers ImbaReceiver for the broadcasts that it records, the user unlocking the
 * device and a package being added.
 */
public class ImbaMessaging {
    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        ImbaReceiver receiver = new ImbaReceiver();
        app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAdded.addDataScheme("package");
        app.registerReceiver(receiver, packageAdded);
    }
}
