// Stand-in for the ads SDK's parcel helper: c is called once a call's arguments are read; the
// stand-in checks nothing there.
package com.google.android.gms.internal.ads;

import android.os.Parcel;

public final class sn {
    private sn() {
    }

    public static void c(Parcel in) {
    }
}
