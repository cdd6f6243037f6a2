// Stand-in for the Google Mobile Ads SDK's initialisation listener under the short name h1.c_2.
package h1;

public interface c_2 {
    void a(b_2 initializationStatus);
}
