// Stand-in for the ads SDK's options that oo0 hands to the web view factory.
package com.google.android.gms.internal.ads;

public final class uy2 {
}
