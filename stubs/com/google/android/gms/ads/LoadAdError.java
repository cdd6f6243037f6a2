// Stand-in for the Google Mobile Ads SDK's LoadAdError: the error of a failed load. b1.l_2 is the
// same error under its short name.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
