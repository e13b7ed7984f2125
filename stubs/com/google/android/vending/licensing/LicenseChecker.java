package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for Google Play's licence check (LVL) and its licence server, which can't be had here:
 * every check is refused as not licensed, whatever the key, salt or device.
 */
public class LicenseChecker {
	public static final int NOT_LICENSED = 0x0231;

	/**
	 * All arguments are dropped here, while the real checker verifies the server's signed reply
	 * with the key.
	 */
	public LicenseChecker(Context context, String encodedPublicKey, byte[] salt) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
