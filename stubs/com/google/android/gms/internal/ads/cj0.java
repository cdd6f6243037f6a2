// Stand-in for the ads SDK's future: f(value) makes one that gives its value once b() completes it.
package com.google.android.gms.internal.ads;

import java.util.concurrent.CountDownLatch;

public final class cj0 implements async.PendingResult {
    public final Object a;
    private final CountDownLatch done = new CountDownLatch(1);

    private cj0(Object value) {
        this.a = value;
    }

    public static cj0 f(Object value) {
        return new cj0(value);
    }

    // completes the future
    public void b() {
        done.countDown();
    }

    @Override
    public Object get() throws InterruptedException {
        done.await();
        return a;
    }
}
