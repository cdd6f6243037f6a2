// Stand-in for the coroutine library's debug-string helpers, used in SchedulerTask.toString.
package coroutines;

public final class DebugStrings {
    private DebugStrings() {
    }

    public static String classSimpleName(Object o) {
        return o.getClass().getSimpleName();
    }

    public static String hexAddress(Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }
}
