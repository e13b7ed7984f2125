package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for MoPub's conversion tracker: the app open is logged, not sent.
 */
public class MoPubConversionTracker {
	/**
	 * The open is only logged, while the real tracker reports it to MoPub's server.
	 */
	public void reportAppOpen(Context context) {
		Log.d("MoPubConversionTracker", "App open: " + context.getPackageName());
	}
}
