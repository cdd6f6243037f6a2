// Stand-in for the coroutine library's parallelism check, used by limitedParallelism.
package util;

public final class Parallelism {
    private Parallelism() {
    }

    public static void check(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Parallelism must be at least 1, was " + parallelism);
        }
    }
}
