/*
 * Launch activity that copies the expansion-file, license, preference and resource settings into
 * the SDK Config, then runs its downloader parent. When the parent calls startScene, it opens
 * Start and closes itself.
 */
package com.valnelia.zeedressup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qualetor.downloader.DownloadActivity;

public class Splash extends DownloadActivity {

    protected static final String TAG = "SplashScreenActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so anything the parent reads during its own onCreate already
        // holds these values.
        updateConfig();
        setContentView(R.layout.main);
        super.onCreate(savedInstanceState);
    }

    protected void updateConfig() {
        Log.d(TAG, "Updating Config");
        com.qualetor.sdk.Config.EXP_FILE_SIZE = Config.EXP_FILE_SIZE;
        com.qualetor.sdk.Config.EXP_MAIN_VERSION = Config.EXP_MAIN_VERSION;
        com.qualetor.sdk.Config.EXP_PATCH_VERSION = Config.EXP_PATCH_VERSION;
        com.qualetor.sdk.Config.GOOGLE_LVL_KEY = Config.GOOGLE_LVL_KEY;
        com.qualetor.sdk.Config.GOOGLE_LVL_SALT = Config.GOOGLE_LVL_SALT;
        com.qualetor.sdk.Config.PREFS_NAME = Config.PREFS_NAME;
        // The product list and Chartboost values are not copied here; Start copies them.
        com.qualetor.sdk.Config.RESOURCES_INCLUDED = Config.RESOURCES_INCLUDED;
        
        Log.d(TAG, "Main version set to :" + String.valueOf(com.qualetor.sdk.Config.EXP_MAIN_VERSION));
    }
    
    @Override
    protected void startScene() {
        super.startScene();
        Intent intent = new Intent(getApplicationContext(), Start.class);
        // Clearing the top and finishing keeps Splash off the back stack, so Back from Start does
        // not reopen it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
