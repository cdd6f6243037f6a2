// Stand-in for the ads SDK's binder base: a Binder that is its own local interface under the
// descriptor it is given. Calls arrive with that descriptor's interface token, which is checked
// before H5 gets them; what H5 leaves is Binder's.
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class rn extends Binder implements IInterface {
    private final String descriptor;

    protected rn(String descriptor) {
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected abstract boolean H5(int code, Parcel in, Parcel out, int flags) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        if (code <= IBinder.LAST_CALL_TRANSACTION) {
            in.enforceInterface(descriptor);
            if (H5(code, in, out, flags)) {
                return true;
            }
        }
        return super.onTransact(code, in, out, flags);
    }
}
