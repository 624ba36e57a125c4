package com.dalmefen.engine.extension;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

public class Security {
    /**
     * Validates the given package's signature. If a package is signed with one of the keys provided
     * (via byte arrays), this method will return true. Otherwise, it'll return false.
     */
    static boolean validateSignature(PackageManager pm, String packageName, byte[]... signatures) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        // Only a package with exactly one signer can match. A multi-signer package is rejected
        // even if one of its signers is in the list.
        if (packageInfo.signatures.length != 1) {
            return false;
        }

        byte[] packageSignature = packageInfo.signatures[0].toByteArray();
        // Compares the full encoded signature bytes. With no signatures passed, this always
        // returns false.
        for (byte[] signature : signatures) {
            if (Arrays.equals(signature, packageSignature)) {
                return true;
            }
        }
        return false;
    }
}
