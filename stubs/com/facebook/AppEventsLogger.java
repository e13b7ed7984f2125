package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook's AppEventsLogger (3.x is served only as an Android archive): the app
 * activation is logged, not sent.
 */
public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		Log.d("AppEventsLogger", "activateApp " + applicationId);
	}
}
