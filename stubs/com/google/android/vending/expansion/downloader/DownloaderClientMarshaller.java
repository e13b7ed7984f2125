package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the downloader's marshaller: starts the app's download service, and gives a client
 * stub that receives the service's states.
 */
public class DownloaderClientMarshaller {
	public static final int LVL_CHECK_REQUIRED = 1;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) {
		// This always starts the service, whereas the library first checks whether a download is
		// needed and may start nothing.
		context.startService(new Intent(context, serviceClass).putExtra("EPI", notificationClient));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
		return new IStub() {
			@Override
			public void connect(Context c) {
				DownloaderService.connect(client);
			}

			@Override
			public void disconnect(Context c) {
				DownloaderService.disconnect(client);
			}
		};
	}
}
