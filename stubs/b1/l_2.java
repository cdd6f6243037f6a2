// Stand-in for the Google Mobile Ads SDK's load error under its short name b1.l_2: the same error
// as LoadAdError.
package b1;

import com.google.android.gms.ads.LoadAdError;

public class l_2 extends LoadAdError {
    public l_2(int code, String message) {
        super(code, message);
    }

    // the error code
    public int c() {
        return getCode();
    }
}
