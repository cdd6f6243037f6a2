// Stand-in for the consent SDK's request parameters under the short name z2.d_2 (builder a_2):
// nothing uses the under-age-of-consent tag here.
package z2;

public final class d_2 {
    public static final class a_2 {
        // sets the under-age-of-consent tag
        public a_2 b(boolean underAgeOfConsent) {
            return this;
        }

        // builds the parameters
        public d_2 a() {
            return new d_2();
        }
    }
}
