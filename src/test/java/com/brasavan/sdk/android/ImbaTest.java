/*
 * Checks two parts of the SDK under Robolectric. Broadcasts set flags in ImbaStorage depending on
 * how long ago the app was installed and on a package being added. Crypto round-trips text with
 * its own key. broadcast() sends the intent to the application and then calls idle(0), so each
 * assertion follows the receivers' turn.
 */
package com.brasavan.sdk.android;

import static com.cysatix.imagesearch.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.brasavan.sdk.android.fcm.Crypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;

@RunWith(RobolectricTestRunner.class)
public class ImbaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle(0);
    }

    @Test
    public void theStartedAppRecordsTheInstallOnceOldEnoughAndAnAddedPackage() {
        // The shadow's mutable PackageInfo lets the test move firstInstallTime back without
        // reinstalling.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        ImbaStorage storage = ImbaStorage.get(app);
        // With the install one second old, the user-present broadcast must leave "ti" false.
        info.firstInstallTime = System.currentTimeMillis() - 1000;
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertFalse(storage.getBoolean("ti", false));

        // 86400000 ms is one day; with the install that old, the same broadcast sets "ti" but not
        // "pa".
        info.firstInstallTime = System.currentTimeMillis() - 86400000L;
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(storage.getBoolean("ti", false));
        assertFalse(storage.getBoolean("pa", false));

        // Only the package-added broadcast, carrying a package: data uri, sets "pa".
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
        assertTrue(storage.getBoolean("pa", false));
    }

    @Test
    public void cryptoDecryptsWithItsKeyAndNotWithAnother() throws Exception {
        String key = Crypto.random();
        // random() yields a key string of 16 characters.
        assertEquals(16, key.length());
        byte[] secret = Crypto.encrypt("reverse image search", key);
        assertEquals("reverse image search", Crypto.decrypt(secret, key));
        // Decrypting with another random key passes the test whether it throws
        // GeneralSecurityException or returns different text.
        try {
            assertNotEquals("reverse image search", Crypto.decrypt(secret, Crypto.random()));
        } catch (GeneralSecurityException expected) {
            // A wrong key most often leaves bad padding.
        }
    }
}
