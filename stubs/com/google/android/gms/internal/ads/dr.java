// Stand-in for the ads SDK's web view settings; a() gives the default ones.
package com.google.android.gms.internal.ads;

public final class dr {
    public static dr a() {
        return new dr();
    }
}
