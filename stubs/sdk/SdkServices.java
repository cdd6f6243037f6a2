// Stand-in for the ads SDK's services: initialize() only records that it ran.
package sdk;

public final class SdkServices {
    public static volatile boolean initialized;

    private SdkServices() {
    }

    public static void initialize() {
        initialized = true;
    }
}
