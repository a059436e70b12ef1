/*
 * Asks PackageManager for a package's signatures and hashes only the first certificate's bytes;
 * every failure ends in null.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The MD5 (HashUtils) of a package's first signing certificate.
 */
public class SignatureUtils {

    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // A package that reports no signatures gives null rather than a hash.
            return info.signatures == null || info.signatures.length == 0 ? null : HashUtils.hash(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }
}
