// Stand-in for the ads SDK's exception for a web view that could not be made.
package com.google.android.gms.internal.ads;

public class po0 extends Exception {
}
