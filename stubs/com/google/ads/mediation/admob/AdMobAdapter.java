// Stand-in for the Google Mobile Ads SDK's AdMob adapter: the game only uses the class as the key
// of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
