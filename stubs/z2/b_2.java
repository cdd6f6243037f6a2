// Stand-in for the consent SDK's form-dismissed listener under the short name z2.b_2: gets the
// form error, or null when the form closed without one.
package z2;

public interface b_2 {
    void a(e_2 formError);
}
