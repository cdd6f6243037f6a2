/*
 * A Runnable that, when the delay posted with it ends, opens the given activity's privacy options
 * form.
 */
package com.beltatix.wheelen;

import android.util.Log;

class DelayedPrivacyFormTask implements Runnable {
	final MainActivity activity;

	DelayedPrivacyFormTask(MainActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		Log.d(activity.logTag, "calling showPrivacyOptionsForm1()");
		activity.showPrivacyOptionsForm();
	}

}
