package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK's network info that oo0 hands to the web view factory.
public final class lk {
}
