package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the downloader's client interface: the download states it reports.
 */
public interface IDownloaderClient {
	/**
	 * Only two states are declared here; the real interface has many more, plus progress and
	 * service-connected callbacks.
	 */
	int STATE_COMPLETED = 5;
	int STATE_FAILED_UNLICENSED = 15;

	void onDownloadStateChanged(int newState);
}
