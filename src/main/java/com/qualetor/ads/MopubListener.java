/*
 * Relays every MoPub interstitial event to the matching static callback in Ads, passing itself as
 * the listener. A failure is first logged with the error code's text, and that same text is passed
 * on to Ads.
 */
package com.qualetor.ads;

import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubListener extends AdListener implements MoPubInterstitial.InterstitialAdListener{
	private static final String TAG = "MopubListener";

	/**
	 * Ad unit id that Ads.loadInterstitial passes in when it builds this listener.
	 */
	String adId;
	
	public MopubListener(String id){
		adId = id;
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		Ads.interstitialClickedCallback(this);
	}
	
	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		Ads.interstitialDismissedCallback(this);
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode err) {
		Log.w(TAG, err.toString());
		Ads.interstitialFailedCallback(this, err.toString());
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		Ads.interstitialLoadedCallback(this);
		
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		Ads.interstitialShownCallback(this);
	}


}
