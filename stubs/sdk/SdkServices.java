// Stand-in for the ads SDK's services: there is nothing to initialise here.
package sdk;

public final class SdkServices {
    private SdkServices() {
    }

    public static void initialize() {
    }
}
