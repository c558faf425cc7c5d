package com.brasavan.sdk.android;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtil {
    /** When the app was first installed, in milliseconds since the epoch; 0 when the package can't be read. */
    public static long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
