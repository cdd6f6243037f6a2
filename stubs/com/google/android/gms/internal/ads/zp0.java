// Stand-in for the ads SDK's web view size settings; a() gives the default ones.
package com.google.android.gms.internal.ads;

public final class zp0 {
    public static zp0 a() {
        return new zp0();
    }
}
