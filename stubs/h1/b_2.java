// Stand-in for the Google Mobile Ads SDK's initialisation status under the short name h1.b_2.
package h1;

public final class b_2 {
    @Override
    public String toString() {
        return "initialized";
    }
}
