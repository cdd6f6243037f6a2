// Stand-in for the ads SDK's package info builder: the SHA-256 of the package name and version,
// and the version code.
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class i83 {
    private i83() {
    }

    public static ei a(Context context, String packageName, String version) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((packageName + ":" + version).getBytes(StandardCharsets.UTF_8));
        return new ei(String.format("%064x", new BigInteger(1, hash)), new ei.a_2(Integer.parseInt(version)));
    }
}
