// Stand-in for the consent SDK's request parameters under the short name z2.d_2 (builder a_2):
// the under-age-of-consent tag.
package z2;

public final class d_2 {
    public final boolean underAgeOfConsent;

    d_2(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static final class a_2 {
        private boolean underAgeOfConsent;

        // sets the under-age-of-consent tag
        public a_2 b(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        // builds the parameters
        public d_2 a() {
            return new d_2(underAgeOfConsent);
        }
    }
}
