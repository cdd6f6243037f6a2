// Stand-in for the Google Mobile Ads SDK's request configuration under the short name b1.s_2
// (builder a_2): nothing uses the test device ids here.
package b1;

import java.util.List;

public final class s_2 {
    public static final class a_2 {
        // sets the test device ids
        public a_2 b(List<String> testDeviceIds) {
            return this;
        }

        // builds the configuration
        public s_2 a() {
            return new s_2();
        }
    }
}
