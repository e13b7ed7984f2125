package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * Stand-in for the downloader's client stub: connects a client to the download service's states.
 */
public interface IStub {
	void connect(Context c);

	void disconnect(Context c);
}
