/*
 * Main activity on the SDK base class. It loads the cocos2djs native library when the class
 * initializes and copies app settings into the SDK Config before the parent's onCreate. It also
 * reports app activation to Facebook's event logger on every resume.
 */
package com.valnelia.zeedressup;

import android.os.Bundle;

import com.qualetor.sdk.QualetorActivity;
import com.facebook.AppEventsLogger;

public class Start extends QualetorActivity {
    
    static {
        // Static initializer runs once when the class initializes, so the library is loaded before
        // any onCreate.
        System.loadLibrary("cocos2djs");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        updateConfig();
        super.onCreate(savedInstanceState);
    }

    protected void updateConfig() {
        com.qualetor.sdk.Config.EXP_FILE_SIZE = Config.EXP_FILE_SIZE;
        com.qualetor.sdk.Config.EXP_MAIN_VERSION = Config.EXP_MAIN_VERSION;
        com.qualetor.sdk.Config.EXP_PATCH_VERSION = Config.EXP_PATCH_VERSION;
        com.qualetor.sdk.Config.GOOGLE_LVL_KEY = Config.GOOGLE_LVL_KEY;
        com.qualetor.sdk.Config.GOOGLE_LVL_SALT = Config.GOOGLE_LVL_SALT;
        com.qualetor.sdk.Config.PREFS_NAME = Config.PREFS_NAME;
        com.qualetor.sdk.Config.RESOURCES_INCLUDED = Config.RESOURCES_INCLUDED;
        // These last three copies go beyond what Splash sets.
        com.qualetor.sdk.Config.PRODUCT_LIST = Config.PRODUCT_LIST;
        com.qualetor.sdk.Config.CHARTBOOST_APP_ID = Config.CHARTBOOST_APP_ID;
        com.qualetor.sdk.Config.CHARTBOOST_APP_SIGNATURE = Config.CHARTBOOST_APP_SIGNATURE;
    }
    
    @Override
    protected void onResume() {
        // Passes the app Config's Facebook ID, which nothing copies into the SDK Config.
        AppEventsLogger.activateApp(this, Config.FACEBOOK_ID);
        super.onResume();
    }
}
