// Stand-in for the Google Mobile Ads SDK's MobileAds: initialising fetches nothing and tells the
// listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {
    }

    // initialize
    public static void a(Context context, h1.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new h1.b_2()));
    }

    // setRequestConfiguration
    public static void b(b1.s_2 configuration) {
    }
}
