// Stand-in for the ads SDK's proxy to a native-ad-loaded listener in another process: I4 is
// transaction 1, with the ad's binder.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class n00 implements p00 {
    private final IBinder a;

    n00(IBinder remote) {
        this.a = remote;
    }

    @Override
    public IBinder asBinder() {
        return a;
    }

    @Override
    public void I4(y00 nativeAd) {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
            in.writeStrongBinder(nativeAd == null ? null : nativeAd.asBinder());
            a.transact(1, in, out, 0);
            out.readException();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            out.recycle();
            in.recycle();
        }
    }
}
