package com.beltatix.wheelen;

/**
 * Static fields live for the whole process; MainActivity.onCreate resets the consent fields.
 */
public class AppConfig {
	// Shared state for app wide use
	static boolean adsEnabled = false;	// whether ads are enabled
	static int consentStatus = -1;	// -1 no ads, 0 personalized ads, 1 non-personalized ads
	static String logTag = "LuckyWheel1";	// logging identification

}
