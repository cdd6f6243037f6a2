// Stand-in for the Google Mobile Ads SDK's banner listener under the short name b1.d_2. The banner
// stand-in calls h() (loaded); the others are there for MainActivity's overrides.
package b1;

public abstract class d_2 {
    public void d() {
    }

    // failed to load
    public void e(l_2 error) {
    }

    public void g() {
    }

    // loaded
    public void h() {
    }

    public void i0() {
    }

    public void o() {
    }
}
