package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK, an ad service that can't be had here: nothing is fetched or
 * sent. A location is cached at once and reported to the delegate; showing it puts a blank white
 * page over the started activity, which the back key closes. Lifecycle calls are only logged.
 */
public class Chartboost {
	private static final String TAG = "Chartboost";
	private static final Set<String> sCached = new HashSet<String>();
	private static Activity sActivity;
	private static ChartboostDelegate sDelegate;
	private static View sPage;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		// The signature is ignored and nothing is checked, whereas the Chartboost SDK sends the ID
		// and signature to its servers to start a session.
		Log.d(TAG, "startWithAppId " + appId);
		sActivity = activity;
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		sDelegate = delegate;
	}

	public static void onCreate(Activity activity) {
		Log.d(TAG, "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop");
	}

	public static boolean onBackPressed() {
		if (sPage == null)
			return false;
		((ViewGroup) sPage.getParent()).removeView(sPage);
		sPage = null;
		return true;
	}

	public static void cacheMoreApps(String location) {
		sCached.add(location);
		if (sDelegate != null)
			sDelegate.didCacheMoreApps(location);
	}

	public static boolean hasMoreApps(String location) {
		return sCached.contains(location);
	}

	public static void showMoreApps(String location) {
		// Showing uses up the cached page.
		if (sActivity == null || !sCached.remove(location))
			return;
		sPage = new View(sActivity);
		sPage.setBackgroundColor(Color.WHITE);
		sActivity.addContentView(sPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
