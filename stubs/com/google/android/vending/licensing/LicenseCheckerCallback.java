package com.google.android.vending.licensing;

/**
 * Stand-in for the licence check's callback: the refusal, the only answer its stand-in gives.
 */
public interface LicenseCheckerCallback {
	void dontAllow(int reason);
}
