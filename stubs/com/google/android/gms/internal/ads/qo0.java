// Stand-in for the ads SDK's web view factory: a() makes a plain bo0; the other settings are not
// used by the stand-in.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class qo0 {
    private qo0() {
    }

    public static bo0 a(Context context, zp0 size, String html, boolean b1, boolean b2, lk networkInfo, Object o1,
            client.ClientInfo clientInfo, Object o2, Object o3, sdk.SdkConfig sdkConfig, dr settings, Object o4,
            Object o5, n52 request, uy2 options) {
        return new bo0(context);
    }
}
