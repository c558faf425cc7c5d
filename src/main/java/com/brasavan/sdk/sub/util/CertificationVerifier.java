package com.brasavan.sdk.sub.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * Checks that the running app is signed with one of the release certificates, named by their SHA-256 digests. No
 * release certificate is known to this source, so no build passes.
 */
public class CertificationVerifier {
    private static final List<String> RELEASE_CERTIFICATE_DIGESTS = Arrays.asList();

    private final Context mContext;

    public CertificationVerifier(Context context) {
        mContext = context;
    }

    public boolean isCertVerfied() {
        try {
            Signature[] signatures = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) hex.append(String.format("%02X", b));
                if (RELEASE_CERTIFICATE_DIGESTS.contains(hex.toString())) return true;
            }
        } catch (Exception e) {
            Log.e("IMBA", "Unable to read the app's signing certificates", e);
        }
        return false;
    }
}
