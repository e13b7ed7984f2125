package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play's expansion-file download service, which is not served. A start checks
 * the licence with the app's key and salt through the licence check's stand-in, which always
 * refuses, so every download ends unlicensed and nothing is fetched. Connected clients get each
 * state, and the last one when they connect.
 */
public abstract class DownloaderService extends Service {
	private static final List<IDownloaderClient> sClients = new ArrayList<IDownloaderClient>();
	private static int sState = 0;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	static void connect(IDownloaderClient client) {
		sClients.add(client);
		if (sState != 0)
			client.onDownloadStateChanged(sState);
	}

	static void disconnect(IDownloaderClient client) {
		sClients.remove(client);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new LicenseChecker(this, getPublicKey(), getSALT()).checkAccess(new LicenseCheckerCallback() {
			@Override
			public void dontAllow(int reason) {
				sState = IDownloaderClient.STATE_FAILED_UNLICENSED;
				for (IDownloaderClient client : new ArrayList<IDownloaderClient>(sClients))
					client.onDownloadStateChanged(sState);
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind, unlike the real service, which hands out its
		// messenger's binder.
		return null;
	}
}
