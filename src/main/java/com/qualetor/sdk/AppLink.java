/*
 * Reads the App Links target URL from the activity's launching intent once, at construction, and
 * keeps it statically for getAppLinkUrl. navigateToUrl hands a URL to the Bolts navigator, which
 * runs in the background.
 */
package com.qualetor.sdk;

import android.net.Uri;

import bolts.AppLinkNavigation;
import bolts.AppLinks;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppLink {
	private static final String TAG = "QualetorAppLink";
	
	private static QualetorActivity mActivity = null;
	
	private static Uri mAppLinkUrl = null;

	public AppLink(QualetorActivity parent) {
		mActivity = parent;
		mAppLinkUrl = AppLinks.getTargetUrlFromInboundIntent(Cocos2dxActivity.getContext(), mActivity.getIntent());
	}
	
    public static void navigateToUrl(String url) {
        AppLinkNavigation.navigateInBackground(Cocos2dxActivity.getContext(), url);
    }
	
	/**
	 * Returns null before construction, or when the lookup found no target URL.
	 */
	public static String getAppLinkUrl() {
        return (mAppLinkUrl == null) ? null : mAppLinkUrl.toString();
    }

}
