package client;

// Stand-in for the ads SDK's client info that oo0 hands to the web view factory.
public final class ClientInfo {
}
