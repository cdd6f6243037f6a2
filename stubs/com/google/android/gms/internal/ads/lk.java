// Stand-in for the ads SDK's network info that oo0 hands to the web view factory.
package com.google.android.gms.internal.ads;

public final class lk {
}
