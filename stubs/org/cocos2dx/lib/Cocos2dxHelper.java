package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's helper: only the package name that the activity gives it.
 */
public class Cocos2dxHelper {
	private static String sPackageName;

	public static void init(Activity activity) {
		// Only the package name is kept, while the engine's init also sets up assets and native
		// state.
		sPackageName = activity.getApplicationInfo().packageName;
	}

	public static String getCocos2dxPackageName() {
		return sPackageName;
	}
}
