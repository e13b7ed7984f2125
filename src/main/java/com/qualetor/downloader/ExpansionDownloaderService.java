/*
 * Gives Google Play's downloader service the licence key and salt it needs to check the licence
 * and fetch the expansion file, both taken from Config.
 */
package com.qualetor.downloader;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.qualetor.sdk.Config;

/**
 * The app's expansion-file download service: Google Play's downloader with the app's licence key
 * and salt.
 */
public class ExpansionDownloaderService extends DownloaderService {
	@Override
	public String getPublicKey() {
		return Config.GOOGLE_LVL_KEY;
	}

	@Override
	public byte[] getSALT() {
		return Config.GOOGLE_LVL_SALT;
	}
}
