/*
 * Binder stub for the unified native ad loaded listener. I5 turns an IBinder into a p00. H5 serves
 * incoming calls: it unpacks the ad binder into a y00 and passes it to I4.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class o00 extends rn implements p00 {
    public o00() {
        super("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
    }

    /**
     * A null binder gives null. A same-process object that is already a p00 is returned directly,
     * and anything else is wrapped in an n00 proxy.
     */
    public static p00 I5(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
        if (queryLocalInterface instanceof p00) {
            return (p00) queryLocalInterface;
        }
        return new n00(iBinder);
    }

    @Override
    protected final boolean H5(int code, Parcel in, Parcel out, int flags) {
        if (code != IBinder.FIRST_CALL_TRANSACTION) {
            // Only the first transaction code is handled. Returning false tells Binder that the
            // code was not handled here.
            return false;
        }
        IBinder readStrongBinder = in.readStrongBinder();
        y00 nativeAd = null;
        // A null binder leaves nativeAd null, and I4 still receives it. A remote binder is wrapped
        // in a v00 proxy.
        if (readStrongBinder != null) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IUnifiedNativeAd");
            if (queryLocalInterface instanceof y00) {
                nativeAd = (y00) queryLocalInterface;
            } else {
                nativeAd = new v00(readStrongBinder);
            }
        }
        sn.c(in);
        I4(nativeAd);
        // The reply records success before true is returned.
        out.writeNoException();
        return true;
    }
}
