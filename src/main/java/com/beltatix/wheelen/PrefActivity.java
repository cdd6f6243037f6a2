/*
 * A settings screen that on creation replaces its content area with a SettingsFragment, which
 * supplies the preferences shown.
 */
package com.beltatix.wheelen;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PrefActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		final SettingsFragment prefsFragment = new SettingsFragment();
		transaction.replace(android.R.id.content, prefsFragment);
		transaction.commit();
	}


}
