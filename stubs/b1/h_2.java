// Stand-in for the Google Mobile Ads SDK's ad sizes under the short name b1.h_2.
package b1;

public final class h_2 {
    // a full-width banner, 50 dp high
    public static final h_2 o = new h_2(50);

    // in dp
    public final int height;

    h_2(int height) {
        this.height = height;
    }
}
