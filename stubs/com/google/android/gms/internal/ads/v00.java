// Stand-in for the ads SDK's proxy to a unified native ad in another process.
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class v00 implements y00 {
    private final IBinder a;

    v00(IBinder remote) {
        this.a = remote;
    }

    @Override
    public IBinder asBinder() {
        return a;
    }
}
