package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.pm.PackageInfo;

final class ll implements Runnable {
    final int delaySeconds;
    final nl owner;

    ll(nl owner, int delaySeconds, boolean flag) {
        this.delaySeconds = delaySeconds;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.delaySeconds > 0) {
            try {
                // The delay is in seconds, so 3 means 3000 ms. An interrupt ends the wait early
                // and the lookup runs anyway.
                Thread.sleep(this.delaySeconds * 1000);
            } catch (InterruptedException ignored) {
            }
        }
        ei info = null;
        try {
            PackageInfo packageInfo = owner.a.getPackageManager().getPackageInfo(owner.a.getPackageName(), 0);
            Context context = owner.a;
            info = i83.a(context, context.getPackageName(), Integer.toString(packageInfo.versionCode));
        } catch (Throwable ignored) {
        }
        nl.m(this.owner, info);
        // Try again with a longer delay while the result is missing or incomplete
        if (this.delaySeconds < 4 && (info == null || !info.O0() || info.d1().equals("0000000000000000000000000000000000000000000000000000000000000000") || !info.P0() || !info.b1().h0() || info.b1().e0() == -2)) {
            // Each retry waits one second longer. Once delaySeconds reaches 4, no further retry is
            // scheduled.
            this.owner.o(this.delaySeconds + 1, true);
        }
    }
}
