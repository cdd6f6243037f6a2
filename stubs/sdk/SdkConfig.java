// Stand-in for the ads SDK's configuration that oo0 hands to the web view factory.
package sdk;

public final class SdkConfig {
}
