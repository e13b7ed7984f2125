package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

/**
 * Stand-in for MoPub's interstitial, an ad service that can't be had here: nothing is fetched.
 * load() readies a blank grey placeholder ad at once, or fails with NO_FILL when no ad unit id is
 * given; show() puts it up in a full-screen dialog, a tap on it is a click and closing it is a
 * dismiss. Each event goes to the listener.
 */
public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Activity mActivity;
	private final String mAdUnitId;
	private InterstitialAdListener mListener;
	private boolean mReady;
	private Dialog mDialog;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mActivity = activity;
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void load() {
		if (TextUtils.isEmpty(mAdUnitId)) {
			// Both callbacks run at once on the caller's thread, and a listener must be set first,
			// while the real class loads over the network, calls back later and skips a null
			// listener.
			mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
			return;
		}
		mReady = true;
		mListener.onInterstitialLoaded(this);
	}

	public boolean isReady() {
		return mReady;
	}

	/**
	 * This shows a placeholder even when isReady() is false and always returns true, while the
	 * real one shows only a loaded ad.
	 */
	public boolean show() {
		mReady = false;
		View ad = new View(mActivity);
		ad.setBackgroundColor(Color.DKGRAY);
		ad.setOnClickListener(v -> mListener.onInterstitialClicked(this));
		mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mDialog.setContentView(ad);
		mDialog.setOnDismissListener(d -> mListener.onInterstitialDismissed(this));
		mDialog.show();
		mListener.onInterstitialShown(this);
		return true;
	}

	public void destroy() {
		mReady = false;
		if (mDialog != null) {
			mDialog.setOnDismissListener(null);
			mDialog.dismiss();
		}
	}
}
