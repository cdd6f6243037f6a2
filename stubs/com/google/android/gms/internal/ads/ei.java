// Stand-in for the ads SDK's package info result: a digest of the package and its version code.
package com.google.android.gms.internal.ads;

public final class ei {
    private final String digest;
    private final a_2 version;

    ei(String digest, a_2 version) {
        this.digest = digest;
        this.version = version;
    }

    // has a digest
    public boolean O0() {
        return digest != null;
    }

    // the digest as 64 hex digits
    public String d1() {
        return digest;
    }

    // has the version
    public boolean P0() {
        return version != null;
    }

    public a_2 b1() {
        return version;
    }

    // the version: its code, -2 when unknown
    public static final class a_2 {
        private final int code;

        a_2(int code) {
            this.code = code;
        }

        // has a code
        public boolean h0() {
            return code != -2;
        }

        public int e0() {
            return code;
        }
    }
}
