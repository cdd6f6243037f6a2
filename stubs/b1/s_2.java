// Stand-in for the Google Mobile Ads SDK's request configuration under the short name b1.s_2
// (builder a_2): the test device ids.
package b1;

import java.util.List;

public final class s_2 {
    public final List<String> testDeviceIds;

    s_2(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static final class a_2 {
        private List<String> testDeviceIds;

        // sets the test device ids
        public a_2 b(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        // builds the configuration
        public s_2 a() {
            return new s_2(testDeviceIds);
        }
    }
}
