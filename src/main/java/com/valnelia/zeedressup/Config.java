/*
 * Mutable static settings for the app: expansion-file size and versions, license key material,
 * preference file name, resource flag, service IDs and the in-app product list. Any assignment
 * elsewhere changes what every later read sees.
 */
package com.valnelia.zeedressup;

import java.util.Arrays;
import java.util.List;

/**
 * Splash and Start copy these fields into com.qualetor.sdk.Config, so a change here takes effect
 * only through those copies.
 */
public class Config {
    public static String GOOGLE_LVL_KEY = "YOUR_GOOGLE_LVL_PUBLIC_KEY";
    
    public static String PREFS_NAME = "qualetor_prefs";
    public static long EXP_FILE_SIZE = 291512712;
    public static int EXP_MAIN_VERSION = 8;
    public static int EXP_PATCH_VERSION = 0;

    public static boolean RESOURCES_INCLUDED = true;
    
    /**
     * Start.onResume reads this directly; it is not copied into the SDK config.
     */
    public static String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
    public static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
    
    public static String MAT_ADVERTISER_ID = "YOUR_MAT_ADVERTISER_ID";
    public static String MAT_KEY = "YOUR_MAT_KEY";
    public static byte[] GOOGLE_LVL_SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException; Start hands this same list object to the SDK config.
     */
    public static List<String> PRODUCT_LIST = Arrays.asList(new String[] { 
        "apk0142015ia001", 
        "apk0142015ia002",
        "apk0142015ia003",
        "apk0142015ia004"
    });

}
