// Stand-in for the ads SDK's listener for a loaded unified native ad (an IInterface).
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface p00 extends IInterface {
    void I4(y00 nativeAd);
}
