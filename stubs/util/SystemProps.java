// Stand-in for the coroutine library's system-property helpers: an int setting read from a system
// property, and the processor count.
package util;

public final class SystemProps {
    private SystemProps() {
    }

    /**
     * Reads name as an int, or gives defaultValue when it is not set. A value that is no int or
     * lies outside [min, max] throws. The mask marks defaulted arguments, Kotlin style: bit 4 means
     * min defaults to 1, bit 8 means max defaults to Integer.MAX_VALUE.
     */
    public static int getIntProperty(String name, int defaultValue, int min, int max, int mask, Object unused) {
        if ((mask & 4) != 0) {
            min = 1;
        }
        if ((mask & 8) != 0) {
            max = Integer.MAX_VALUE;
        }
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        int parsed;
        try {
            parsed = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        if (parsed < min || parsed > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + parsed + "'");
        }
        return parsed;
    }

    public static int availableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }
}
