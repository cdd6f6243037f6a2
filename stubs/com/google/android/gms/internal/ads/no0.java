// Stand-in for the ads SDK's page-loaded listener: completes the future when the page has loaded.
package com.google.android.gms.internal.ads;

public final class no0 {
    private final cj0 a;

    public no0(cj0 future) {
        this.a = future;
    }

    // the page has loaded
    public void a() {
        a.b();
    }
}
