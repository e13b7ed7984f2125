package com.qualetor.ads;

import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Forwards each MoPub interstitial event to the matching Ads callback, passing itself along.
 */
public class MopubListener extends AdListener implements MoPubInterstitial.InterstitialAdListener{
	private static final String TAG = "MopubListener";

	String adId;
	
	public MopubListener(String id){
		adId = id;
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial arg0) {
		Ads.interstitialClickedCallback(this);
	}
	
	@Override
	public void onInterstitialDismissed(MoPubInterstitial arg0) {
		Ads.interstitialDismissedCallback(this);
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial arg0, MoPubErrorCode err) {
		// The error text is only logged here; the native callback receives no error details.
		Log.w(TAG, err.toString());
		Ads.interstitialFailedCallback(this, err.toString());
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial arg0) {
		Ads.interstitialLoadedCallback(this);
		
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial arg0) {
		Ads.interstitialShownCallback(this);
	}


}
