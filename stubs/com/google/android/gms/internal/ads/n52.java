package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK's ad request data that oo0 hands to the web view factory.
public final class n52 {
}
