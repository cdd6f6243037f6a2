package com.google.android.gms.internal.ads;

// Stand-in for the ads SDK's exception for a web view that could not be made.
public class po0 extends Exception {
}
