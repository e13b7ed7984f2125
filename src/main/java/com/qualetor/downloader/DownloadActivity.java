/*
 * Decides at launch whether the game's data is already on the device; if it isn't, it runs Google
 * Play's expansion-file download before starting the scene. onCreate either calls startScene at
 * once or starts ExpansionDownloaderService and creates a client stub. onStart and onStop connect
 * and disconnect that stub, and while it is connected onDownloadStateChanged receives the
 * service's states.
 */
package com.qualetor.downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.qualetor.sdk.Config;
import com.qualetor.sdk.R;

/**
 * Base of the splash screen. It starts the scene when resources are bundled or the main expansion
 * file is in place; otherwise it has Google Play's downloader fetch that file and shows its state.
 * Subclasses set layout main before onCreate and open the game in startScene.
 */
public class DownloadActivity extends Activity implements IDownloaderClient {
	protected static final String TAG = "DownloadActivity";

	/**
	 * Stays null when onCreate started the scene at once, which is why onStart and onStop test it
	 * before using it.
	 */
	private IStub mDownloaderClientStub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Config.RESOURCES_INCLUDED || expansionFilesDelivered()) {
			startScene();
			return;
		}

		Log.d(TAG, "Main expansion file missing, starting download");
		// The download notification brings the user back to this screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()),
				PendingIntent.FLAG_IMMUTABLE);
		// The library starts the service only when it still finds the download required; the stub
		// below is created either way, so this screen can receive states.
		DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
				ExpansionDownloaderService.class);
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				ExpansionDownloaderService.class);
	}

	/**
	 * True when the main expansion file is where Google Play puts it, with EXP_FILE_SIZE bytes.
	 */
	protected boolean expansionFilesDelivered() {
		String fileName = Helpers.getExpansionAPKFileName(this, true, Config.EXP_MAIN_VERSION);
		// A file whose size differs from EXP_FILE_SIZE counts as missing; the false asks the
		// library not to delete such a file.
		return Helpers.doesFileExist(this, fileName, Config.EXP_FILE_SIZE, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mDownloaderClientStub != null)
			mDownloaderClientStub.connect(this);
	}

	@Override
	protected void onStop() {
		if (mDownloaderClientStub != null)
			mDownloaderClientStub.disconnect(this);
		super.onStop();
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.d(TAG, "Download state: " + newState);
		// Only completion and the unlicensed failure are acted on; every other state is only
		// logged, so the status text keeps its last value.
		if (newState == STATE_COMPLETED) {
			startScene();
		} else if (newState == STATE_FAILED_UNLICENSED) {
			((TextView) findViewById(R.id.statusText)).setText(R.string.download_unlicensed);
		}
	}

	/**
	 * Can be reached from onCreate or from a download callback, so a subclass's override must work
	 * on both paths.
	 */
	protected void startScene() {
		Log.d(TAG, "Starting scene");
	}
}
