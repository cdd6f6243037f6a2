// Stand-in for the Kotlin standard library's range helper coerceAtLeast.
package ranges;

public final class Ranges {
    private Ranges() {
    }

    public static int atLeast(int value, int minimum) {
        return Math.max(value, minimum);
    }
}
