// Stand-in for the ads SDK's client info that oo0 hands to the web view factory.
package client;

public final class ClientInfo {
}
