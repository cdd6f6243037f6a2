/*
 * Builds the settings screen from the preferences XML resource and hooks the "reload_consentForm"
 * entry. Tapping that entry sets the boolean "showPrivacyOptionsForm1" to true in the default
 * SharedPreferences. The activity is captured as the context for that write.
 */
package com.beltatix.wheelen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

public class SettingsFragment extends PreferenceFragment {
    Context context;
    final String logTag = AppConfig.logTag;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        addPreferencesFromResource(R.xml.preferences);

        // The key must exist in the preferences resource; otherwise findPreference returns null
        // and the next line throws.
        Preference consentFormPref = findPreference("reload_consentForm");

        consentFormPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d(logTag, "pressed consent_enabled button!");

                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit();
                editor.putBoolean("showPrivacyOptionsForm1", true);
                // commit writes synchronously, so the flag is stored before the handler returns.
                editor.commit();

                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
