/*
 * Exercises three ad-SDK classes against the stubs under Robolectric: ll's package lookup through
 * a recording nl subclass, o00's binder dispatch through parcels built by hand, and oo0's web view
 * task through the bo0 and cj0 stubs. Owner keeps retries from starting threads, and call sends
 * the same token and payload shape that n00 sends.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** ll, o00 and oo0 on the ad-SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsInternalTest {
    private static final String LISTENER = "com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener";

    /** Records the lookups ll asks for instead of starting them. */
    private static final class Owner extends nl {
        /**
         * Each entry is the delay and flag joined by a space, e.g. "1 true", so one assertEquals
         * checks both values and how many retries were asked for.
         */
        final List<String> asked = new ArrayList<>();

        Owner(Context context) {
            super(context);
        }

        /**
         * Replaces nl.o, which would start ll on a new thread, so no lookup runs in the background
         * and the test sees only what was requested.
         */
        @Override
        void o(int delaySeconds, boolean flag) {
            asked.add(delaySeconds + " " + flag);
        }
    }

    @Test
    public void packageLookupHandsOnItsResultAndRetriesWhileMissing() {
        Context app = RuntimeEnvironment.getApplication();
        Owner found = new Owner(app);
        new ll(found, 0, false).run();
        assertNotNull(found.b);
        assertEquals(1, found.b.b1().e0()); // the manifest's versionCode
        assertTrue(found.asked.isEmpty());

        // Reports a package name that is not installed, so ll has no result to hand on.
        Owner missing = new Owner(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        });
        new ll(missing, 0, false).run();
        assertNull(missing.b);
        // Exactly one retry is expected: a delay of 1 second with flag true.
        assertEquals(List.of("1 true"), missing.asked);
        Thread.currentThread().interrupt(); // ends the 4 s wait at once
        try {
            new ll(missing, 4, false).run();
        } finally {
            // Clears the interrupt flag even if run throws, so it does not leak into later code on
            // this thread.
            Thread.interrupted();
        }
        assertEquals(List.of("1 true"), missing.asked); // no retry after the fourth
    }

    private static final class Listener extends o00 {
        y00 ad;
        int heard;

        @Override
        public void I4(y00 nativeAd) {
            ad = nativeAd;
            heard++;
        }
    }

    private static final class LocalAd extends Binder implements y00 {
        LocalAd() {
            attachInterface(this, "com.google.android.gms.ads.internal.formats.client.IUnifiedNativeAd");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Delivers one transaction in-process as a remote caller would: token, then the ad binder,
     * rewound to position 0 before transact. When handled, out is rewound and readException
     * rethrows any exception the listener wrote; both parcels are recycled in every case.
     */
    private static boolean call(o00 listener, int code, IBinder ad) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken(LISTENER);
            in.writeStrongBinder(ad);
            in.setDataPosition(0);
            boolean handled = listener.transact(code, in, out, 0);
            if (handled) {
                out.setDataPosition(0);
                out.readException();
            }
            return handled;
        } finally {
            in.recycle();
            out.recycle();
        }
    }

    @Test
    public void nativeAdLoadedListenerBinder() throws Exception {
        Listener listener = new Listener();
        // I5 is expected to give null for null, the same object when it is already local, and an
        // n00 proxy around any other binder.
        assertNull(o00.I5(null));
        assertSame(listener, o00.I5(listener));
        Binder remote = new Binder();
        p00 proxy = o00.I5(remote);
        assertTrue(proxy instanceof n00);
        assertSame(remote, proxy.asBinder());

        LocalAd ad = new LocalAd();
        // An ad binder with an attached local interface arrives as that object, a bare Binder
        // arrives wrapped in v00, and null stays null.
        assertTrue(call(listener, 1, ad));
        assertSame(ad, listener.ad);
        Binder remoteAd = new Binder();
        assertTrue(call(listener, 1, remoteAd));
        assertTrue(listener.ad instanceof v00);
        assertSame(remoteAd, listener.ad.asBinder());
        assertTrue(call(listener, 1, null));
        assertNull(listener.ad);
        // Code 2 is not handled and never reaches I4, so heard counts only the three code-1 calls.
        assertFalse(call(listener, 2, ad));
        assertEquals(3, listener.heard);
    }

    @Test
    public void webViewLoadsTheUrlAndHandsBackItsFuture() throws Exception {
        String url = "https://example.com/ad";
        oo0 task = new oo0(RuntimeEnvironment.getApplication(), new lk(), new client.ClientInfo(), new sdk.SdkConfig(), new n52(), new uy2(), url);
        // a() is expected to hand back the cj0 whose field a holds the bo0 that url was loaded
        // into.
        cj0 future = (cj0) task.a();
        bo0 view = (bo0) future.a;
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Finishing the page is what completes the future; get runs on another thread with a 5 s
        // bound, so a future that never completes fails the test instead of hanging it.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertSame(view, CompletableFuture.supplyAsync(() -> {
            try {
                return future.get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }).get(5, TimeUnit.SECONDS));
    }
}
