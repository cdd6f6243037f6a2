package sdk;

// Stand-in for the ads SDK's configuration that oo0 hands to the web view factory.
public final class SdkConfig {
}
