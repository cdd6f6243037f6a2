// Stand-in for the ads SDK's owner of the delayed package-info lookup (ll): it keeps the context
// and the last result, and runs each lookup on a thread of its own.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class nl {
    public final Context a;
    volatile ei b;

    public nl(Context context) {
        this.a = context;
    }

    // hands the lookup's result on
    static void m(nl owner, ei info) {
        owner.b = info;
    }

    // schedules a lookup after delaySeconds
    void o(int delaySeconds, boolean flag) {
        new Thread(new ll(this, delaySeconds, flag)).start();
    }
}
