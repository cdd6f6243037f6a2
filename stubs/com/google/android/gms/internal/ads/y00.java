package com.google.android.gms.internal.ads;

import android.os.IInterface;

// Stand-in for the ads SDK's unified native ad interface.
public interface y00 extends IInterface {
}
