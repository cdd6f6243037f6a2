// Stand-in for the Google Mobile Ads SDK's AdSize: only the banner's height is used.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    // in dp
    public final int height;

    AdSize(int height) {
        this.height = height;
    }
}
