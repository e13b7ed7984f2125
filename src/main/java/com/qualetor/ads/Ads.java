package com.qualetor.ads;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.qualetor.sdk.Config;
import com.qualetor.sdk.QualetorActivity;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Static bridge between ad networks and native code. An Ads instance must be constructed first,
 * since every static method uses the activity it stores.
 */
public class Ads {

	private static final String TAG = "QualetorAds";
	private static QualetorActivity mActivity = null;

	public static MoPubInterstitial mInterstitial = null;

	public Ads(QualetorActivity activity) {
		mActivity = activity;
		Log.d(TAG, Config.CHARTBOOST_APP_ID);
	}

	/**
	 * MoPub objects are created on the UI thread. The previous interstitial is destroyed first so
	 * only one stays alive, and each load gets a fresh listener for its ad id.
	 */
	public static void loadInterstitial(final String adId) {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mInterstitial != null) {
					mInterstitial.destroy();
				}
				MopubListener listener = new MopubListener(adId);
				mInterstitial = new MoPubInterstitial(mActivity, adId);
				mInterstitial.setInterstitialAdListener(listener);
				mInterstitial.load();
			}
		});

	}

	//Ad Callbacks
	public static native void interstitialShown();

	public static native void interstitialDismissed();

	public static native void interstitialClicked();

	public static native void interstitialLoaded();
	
	public static native void interstitialFailed();

	public static native void moreAppsCached();
	
	// mopub callback
	public static void interstitialClickedCallback(AdListener listener) {
		// Undoes the pause made when the interstitial was shown, before native code is told of the
		// click.
		mActivity.resume();
		interstitialClicked();
	}

	public static void interstitialDismissedCallback(AdListener listener) {
		// Undoes the pause made when the interstitial was shown, also when it closes unclicked.
		mActivity.resume();
		interstitialDismissed();
	}

	public static void interstitialFailedCallback(AdListener listener, String errCode) {
		interstitialFailed();
	}

	public static void interstitialLoadedCallback(AdListener listener) {
		interstitialLoaded();
	}

	public static void interstitialShownCallback(AdListener listener) {
		interstitialShown();
		// Native code is told first, then the activity is paused while the ad covers it; a click
		// or the dismissal resumes it.
		mActivity.pause();
	}

	// end mopub callback

	public static void showInterstitial() {
		// Does nothing until a load has finished and the ad reports ready.
		if (mInterstitial != null && mInterstitial.isReady()) {
			mInterstitial.show();

		}
	}
	
	//Chartboost Calls
	public static void showMoreApps() {
		// Same "Default" location that QualetorActivity caches in onStart.
		Chartboost.showMoreApps("Default");
	}
	
	public static void didCacheMoreAppsCallback(String location){
		moreAppsCached();
	}
	
	public static boolean hasMoreApps() {
		return Chartboost.hasMoreApps("Default");
	}
	//end Chartboost calls

}
