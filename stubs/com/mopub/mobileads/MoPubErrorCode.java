package com.mopub.mobileads;

/**
 * Stand-in for MoPub's error codes: the one its interstitial stand-in reports.
 */
public enum MoPubErrorCode {
	/**
	 * This is the only code here; the real enum has many.
	 */
	NO_FILL
}
