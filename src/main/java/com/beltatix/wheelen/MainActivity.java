/*
 * Runs the wheel game screen and holds back the game start and banner ads until the user consent
 * flow has finished. onCreate builds the views and calls requestConsentInfo. The consent SDK
 * callbacks then end in onConsentFormDismissed or onConsentInfoUpdateFailed, which either start
 * the game or, after 800 ms, open the privacy options form; when that form is dismissed, the flow
 * also ends in startGame. startGame adds the wheel and the banner to the root layout and passes
 * initAds a status: -1 skips ads, 0 requests personalized ads, and 1 sends the npa extra. The
 * preference flag showPrivacyOptionsForm1 keeps a pending privacy form across launches.
 */
package com.beltatix.wheelen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

	private SharedPreferences prefs;	// settings

	/**
	 * Assigned in requestConsentInfo; startGame and showPrivacyOptionsForm read it. Both may
	 * therefore run only after the consent request has been made.
	 */
	private ConsentInformation consentInformation;
	private boolean showPrivacyOptions; // privacy options form still pending
	/**
	 * Built once in onCreate to pin the banner to the bottom at full width, and reused each time
	 * startGame adds the banner.
	 */
	FrameLayout.LayoutParams adLayoutParams;

	boolean resumed = true;
	String logTag;

	Context context;
	FrameLayout rootLayout;
	WheelView wheelView;
	GameDialogs gameDialogs;
	AdView adView;
	AdRequest adRequest;

	/**
	 * Created as the activity is constructed, so delayed privacy form tasks run on the UI thread.
	 * onDestroy clears its queue.
	 */
	Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for MobileAds.initialize in initAds, which runs later from a consent callback.
		context = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		logTag = AppConfig.logTag;

		// Remove notification bar for fullscreen
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Control media with volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The static shared state lives as long as the process, so each new activity resets it and
		// starts with ads off until initAds records a status.
		AppConfig.consentStatus = -1;
		AppConfig.adsEnabled = false;

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		// The ad unit and size must be set before the first loadAd in initAds.
		adView.setAdUnitId(getResources().getString(R.string.main_banner_ad_unit_id));

		wheelView = new WheelView(this);
		if (!wheelView.isHardwareAccelerated()) {
			// use a hardware layer for the view
			wheelView.setLayerType(WheelView.LAYER_TYPE_HARDWARE, null);
		}

		// initialize layout items
		rootLayout = new FrameLayout(this);
		adLayoutParams =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adLayoutParams.gravity = Gravity.BOTTOM;

		// The root is shown empty at first; the wheel and the banner are added only by startGame,
		// once consent is resolved.
		setContentView(rootLayout);

		// Set tag for user consent info
		AppConfig.consentStatus = -1;  // initial state
		// Starts the asynchronous consent flow; the game begins from one of its callbacks, not
		// here.
		requestConsentInfo();
	}

	/**
	 * Writes the status into AppConfig.consentStatus before the check, so even -1 is visible
	 * app-wide. For 0 or 1 it initializes Mobile Ads, registers test devices, attaches a listener
	 * that only logs, and loads one banner request.
	 */
	private void initAds(int nonPersonalizedAds) {
		AppConfig.consentStatus = nonPersonalizedAds;
		if(nonPersonalizedAds < 0) {
			Log.d(AppConfig.logTag, "no consent and will not init ads!");
			return;
		}

		Log.d(AppConfig.logTag, "initializing admob with npa: " + AppConfig.consentStatus);
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				Log.d(AppConfig.logTag, "initialized admob with status: " + initializationStatus);
			}
		});

		// Register test devices
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
				.setTestDeviceIds(Arrays.asList("6F74DDA351ED93D8764BFFAC3EEBF72C", "11BAE8C1680A963D78494815381D21DA"))
				.build());

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.d(AppConfig.logTag, "onAdFailedToLoad: " + loadAdError.getCode());
			}

			@Override
			public void onAdImpression() {
			}

			@Override
			public void onAdLoaded() {
				Log.d(AppConfig.logTag, "onAdLoaded");
			}

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdOpened() {
			}
		});

		// build request for banner
		Bundle extras = new Bundle();
		// Only status 1 adds npa=1 to the AdMob extras; status 0 sends an empty bundle, so the
		// request stays personalized.
		if(AppConfig.consentStatus == 1){
			extras.putString("npa", "1");
		}
		adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();

		Log.d(AppConfig.logTag, "trying to load banner ad...");
		// The banner view was already added to the layout by startGame before this call.
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Back asks through the quit dialog instead of finishing the activity right away.
	 */
	@Override
	public void onBackPressed() {
		GameDialogs.showQuitAppDialog(this);
	}

	/**
	 * Settings opens PrefActivity and returns true at once. New, scores and stats each show their
	 * dialog and then fall through to super, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Run specific code for each menu item
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent intent2 = new Intent(this, PrefActivity.class);
			startActivity(intent2);
			return true;
		}

		if(id == R.id.action_new) {
			// new game
			GameDialogs.showInfoDialog(this);
		}

		if(id == R.id.action_scores) {
			// show scores
			GameDialogs.showScoresDialog(this);
		}

		if(id == R.id.action_stats) {
			// show statistics
			GameDialogs.showStatsDialog(this);
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		wheelView.release();
		// a privacy options form still waiting to open is dropped with this screen
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Pause, resume and stop are passed on to the wheel view so it follows the activity lifecycle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		wheelView.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		wheelView.resume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		wheelView.stop();
	}

	/**
	 * Builds the request parameters with the user marked as not under the age of consent, fetches
	 * the consent object and asks for an update. Success goes to onConsentInfoUpdated and failure
	 * to onConsentInfoUpdateFailed. The stored TCF strings are logged before and after for
	 * debugging.
	 */
	private void requestConsentInfo(){
		// Set tag for underage of consent.
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		logConsentState("before getConsentInformation()");
		// Must be assigned before the update call, because every later callback reads it.
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		logConsentState("after getConsentInformation()");

		consentInformation.requestConsentInfoUpdate(
				this, params,
				() -> MainActivity.this.onConsentInfoUpdated(),    // OnConsentInfoUpdateSuccessListener
				formError -> MainActivity.this.onConsentInfoUpdateFailed(formError)	// OnConsentInfoUpdateFailureListener
		);
	}

	/**
	 * Runs once the consent form closes or turns out not to be needed. An error marks gathering as
	 * failed and starts the game. Otherwise a pending flag defers the start to the privacy options
	 * form, whose dismissal calls startGame.
	 */
	private void onConsentFormDismissed(FormError formError) {
		logConsentState("inside OnConsentFormDismissedListener callback");
		boolean consentGatheringFailed = false;
		if (formError != null) {
			Log.w(logTag, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
			consentGatheringFailed = true;
		} else {
			// if no error check if the privacy options form is still pending
			showPrivacyOptions = prefs.getBoolean("showPrivacyOptionsForm1", false);
			// The flag is written by onPrivacyOptionsFormDismissed and cleared by
			// showPrivacyOptionsForm when the form is not required. Its default of false lets a
			// fresh install start directly.
			if (showPrivacyOptions) {
				// Show the privacy options form after a short delay
				handler.postDelayed(new DelayedPrivacyFormTask(this), 800);
				// This return keeps startGame from running both now and again after the privacy
				// form.
				return;
			}
		}
		// Start the game
		startGame(consentGatheringFailed);
	}


	/**
	 * The dismiss listener fires whether or not a form was shown, so onConsentFormDismissed is the
	 * one continuation of a successful update.
	 */
	private void onConsentInfoUpdated() {
		// Load and show the consent form if required
		Log.d(logTag, "inside OnConsentInfoUpdateSuccessListener callback");
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,	formError -> MainActivity.this.onConsentFormDismissed(formError));
	}

	/**
	 * A failed update still starts the game, passing true so startGame does not block on invalid
	 * consent.
	 */
	private void onConsentInfoUpdateFailed(FormError requestConsentError) {
		logConsentState("inside OnConsentInfoUpdateFailureListener callback");
		Log.w(logTag, String.format("requestConsentError: %s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
		// Start the game despite consent issue
		startGame(true);
	}

	/**
	 * Receives the editor created in showPrivacyOptionsForm. An error stores true, so the next
	 * consent dismissal opens the form again; otherwise it stores false.
	 */
	private void onPrivacyOptionsFormDismissed(SharedPreferences.Editor editor, FormError formError) {
		logConsentState("inside showPrivacyOptionsForm OnConsentFormDismissedListener callback");
		boolean consentGatheringFailed = false;
		if (formError != null) {
			Log.w(logTag, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
			consentGatheringFailed = true;
		}

		// Remember whether the privacy options form should be shown again
		editor.putBoolean("showPrivacyOptionsForm1", consentGatheringFailed);
		// commit writes synchronously, so the flag is saved before startGame runs.
		editor.commit();

		// Start the game
		startGame(consentGatheringFailed);
	}


	/**
	 * When ads cannot be requested, the game starts with status -1. When they can, it starts if
	 * consent is valid, if gathering failed, or if the privacy form is not REQUIRED; for example,
	 * invalid consent with NOT_REQUIRED starts with status 1. Only invalid consent with REQUIRED
	 * and no failure blocks the start.
	 */
	void startGame(boolean consentGatheringFailed) {
		int nonPersonalizedAds = 0;

		Log.d(logTag, "consentInformation.getConsentStatus()=" + consentInformation.getConsentStatus());
		// When consentInformation.canRequestAds() is false, the game still starts but ads are skipped with -1.
		if (consentInformation.canRequestAds()) {
			Log.d(logTag, "consentInformation.canRequestAds()=true");
			Log.d(logTag, "validConsent()=" +  hasValidConsent());
			Log.d(logTag, "consentGatheringFailed=" + consentGatheringFailed);
			if (hasValidConsent() || consentGatheringFailed
					|| consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
				Log.d(logTag, "continue game");
				rootLayout.addView(wheelView);
				rootLayout.addView(adView, adLayoutParams);

				setContentView(rootLayout);
				// Without valid consent the game goes on with non-personalized ads only.
				nonPersonalizedAds = hasValidConsent() ? 0 : 1;

			} else {
				Log.d(logTag, "stop game");
				// display message and show the privacy options form again
				Toast.makeText(MainActivity.this, R.string.invalidConsent, Toast.LENGTH_LONG).show();

				// Show the privacy options form after a short delay
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(logTag, "calling showPrivacyOptionsForm1()");
						showPrivacyOptionsForm();
					}
				}, 800);
				// Returning skips initAds; the form's dismissal calls startGame again.
				return;
			}

		}  else {
			Log.d(logTag, "consentInformation.canRequestAds()=false");
			Log.d(logTag, "continue game");
			rootLayout.addView(wheelView);
			rootLayout.addView(adView, adLayoutParams);
			setContentView(rootLayout);
			nonPersonalizedAds = -1;
		}

		// initialize ads
		initAds(nonPersonalizedAds);
	}

	/**
	 * Only logs the TCF strings the consent SDK keeps in default preferences, plus the Google
	 * vendor bits; it changes no state.
	 */
	void logConsentState(String beforeAfter){
		Log.d(AppConfig.logTag, "*****" + beforeAfter + "*****");
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		String purposeStr = defaultPrefs.getString("IABTCF_PurposeConsents", "");
		String vendorStr = defaultPrefs.getString("IABTCF_VendorConsents", "");
		Log.d(AppConfig.logTag, "IABTCF_PurposeConsents: " + purposeStr);
		Log.d(AppConfig.logTag, "IABTCF_VendorConsents: " + vendorStr);

		String purposeLIStr = defaultPrefs.getString("IABTCF_PurposeLegitimateInterests", "");
		String vendorLIStr = defaultPrefs.getString("IABTCF_VendorLegitimateInterests", "");

		Log.d(AppConfig.logTag, "IABTCF_PurposeLegitimateInterests: " + purposeLIStr);
		Log.d(AppConfig.logTag, "IABTCF_VendorLegitimateInterests: " + vendorLIStr);

		// Google's vendor id is 755
		boolean hasGoogleVendorConsent =
			vendorStr.length() >= 755 && vendorStr.charAt(754) == '1';
		Log.d(AppConfig.logTag, "hasGoogleVendorConsent: " + hasGoogleVendorConsent);

		 // Vendor positions count from 1 in the bit string, so index 754 holds the 755th vendor. A
		 // shorter string counts as no.
		 boolean hasGoogleVendorLI =
				vendorLIStr.length() >= 755 && vendorLIStr.charAt(754) == '1';

		Log.d(AppConfig.logTag, "hasGoogleVendorLI: " + hasGoogleVendorLI);

	}

	/**
	 * NOT_REQUIRED clears the pending flag and UNKNOWN keeps it. Both start the game with true, so
	 * startGame cannot loop back to this form. Only REQUIRED shows the form.
	 */
	void showPrivacyOptionsForm(){
		SharedPreferences.Editor editor = prefs.edit();
		if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
			// Set the preference to reflect that the privacy options form is not required.
			Log.d(logTag, "PrivacyOptionsRequirementStatus=NOT_REQUIRED");
			editor.putBoolean("showPrivacyOptionsForm1", false);
			editor.commit();
			startGame(true);
			return;
		}

		if(consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN){
			Log.d(logTag, "PrivacyOptionsRequirementStatus=UNKNOWN");
			startGame(true);
			return;
		}

		Log.d(logTag, "PrivacyOptionsRequirementStatus=REQUIRED");
		// show privacy options
		UserMessagingPlatform.showPrivacyOptionsForm(this,	(formError) -> onPrivacyOptionsFormDismissed(editor, formError));
	}

	/**
	 * Checks the legitimate-interest string first, so when both strings qualify the vendor LI bit
	 * decides. Purpose n sits at index n-1, and strings shorter than 10 characters, including
	 * missing ones, fail. For example, PurposeLegitimateInterests "0100001011" has '1' at indexes
	 * 1, 6, 8 and 9, so the result is hasGoogleVendorLI.
	 */
	boolean hasValidConsent() {
		Log.d(AppConfig.logTag, "inside validConsent()");
		String purposeStr = "";
		String vendorStr = "";
		String purposeLIStr = "";
		String vendorLIStr = "";

		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		purposeStr = defaultPrefs.getString("IABTCF_PurposeConsents", "");
		vendorStr = defaultPrefs.getString("IABTCF_VendorConsents", "");
		Log.d(AppConfig.logTag, "IABTCF_PurposeConsents: " + purposeStr);
		Log.d(AppConfig.logTag, "IABTCF_VendorConsents: " + vendorStr);
		
		purposeLIStr = defaultPrefs.getString("IABTCF_PurposeLegitimateInterests", "");
		vendorLIStr = defaultPrefs.getString("IABTCF_VendorLegitimateInterests", "");
		Log.d(AppConfig.logTag, "IABTCF_PurposeLegitimateInterests: " + purposeLIStr);
		Log.d(AppConfig.logTag, "IABTCF_VendorLegitimateInterests: " + vendorLIStr);
		
		boolean hasGoogleVendorConsent = vendorStr.length() >= 755 && vendorStr.charAt(754) == '1';
		Log.d(AppConfig.logTag, "hasGoogleVendorConsent: " + hasGoogleVendorConsent);

		boolean hasGoogleVendorLI = vendorLIStr.length() >= 755 && vendorLIStr.charAt(754) == '1';
		Log.d(AppConfig.logTag, "hasGoogleVendorLI: " + hasGoogleVendorLI);

		if(purposeLIStr.length() >= 10 && purposeLIStr.charAt(1) != '0' && purposeLIStr.charAt(6) != '0'
			&& purposeLIStr.charAt(8) != '0' && purposeLIStr.charAt(9) != '0') {
			// legitimate interest for purposes 2, 7, 9 and 10 is set: Google's vendor legitimate interest decides
			return hasGoogleVendorLI;
		} else if(purposeStr.length() >= 10 && purposeStr.charAt(1) != '0' && purposeStr.charAt(6) != '0'
			&& purposeStr.charAt(8) != '0' && purposeStr.charAt(9) != '0') {
			// consent for purposes 2, 7, 9 and 10 is given: Google's vendor consent decides
			return hasGoogleVendorConsent;
		} else {
			// otherwise the consent is not valid
			return false;
		}
	}
}
