// Stand-in for the Google Mobile Ads SDK's ad request under its short name b1.g_2 (builder a_2):
// the same request as AdRequest.
package b1;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public class g_2 extends AdRequest {
    g_2(a_2 builder) {
        super(builder);
    }

    public static class a_2 extends AdRequest.Builder {
        // adds the network extras of an adapter class
        public a_2 b(Class<?> adapterClass, Bundle extras) {
            addNetworkExtrasBundle(adapterClass, extras);
            return this;
        }

        // builds the request
        public g_2 g() {
            return new g_2(this);
        }
    }
}
