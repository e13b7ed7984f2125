package com.valnelia.zeedressup;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
