package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK's web view size settings; a() gives the default ones.
public final class zp0 {
    public static zp0 a() {
        return new zp0();
    }
}
