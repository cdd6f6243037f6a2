// Stand-in for the consent SDK's ConsentForm: only its dismissed listener, which gets the form
// error, or null when the form closed without one.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
