/*
 * Static settings that start unset (null, zero or false) until filled in. Other code reads them;
 * for example, the Chartboost id is checked before Chartboost starts.
 */
package com.qualetor.sdk;

import java.util.List;

public class Config {
	public static String GOOGLE_LVL_KEY;
	public static byte[] GOOGLE_LVL_SALT;
	public static List<String> PRODUCT_LIST;
	public static String PREFS_NAME;
	public static int EXP_MAIN_VERSION;
	public static int EXP_PATCH_VERSION;
	public static long EXP_FILE_SIZE;
	public static boolean RESOURCES_INCLUDED;
	public static String CHARTBOOST_APP_ID;
	public static String CHARTBOOST_APP_SIGNATURE;
}
