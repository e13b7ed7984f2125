/*
 * Checks how the app starts: the manifest's launcher must be Splash, which either hands over at
 * once to Start or, when the expansion file is not in place, starts the downloader service and
 * stays. The first test follows the handover into Start and checks, through their log lines, that
 * the ad, analytics and tracking helpers were started. The second test writes the expansion file
 * at the path the downloader helpers compute, once at the configured size and once a byte short.
 * RESOURCES_INCLUDED is reset after each test because it is static.
 */
package com.valnelia.zeedressup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.qualetor.ads.Ads;
import com.qualetor.downloader.ExpansionDownloaderService;

import java.io.File;
import java.io.RandomAccessFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void bundleResources() {
        Config.RESOURCES_INCLUDED = true;
    }

    private Splash launch() {
        // Asserting the launcher's class first makes a manifest change fail here, before Splash is
        // built.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    private static boolean logged(String tag, String msg) {
        // A prefix match, so a log message passes whatever follows the given text, e.g. an app ID
        // after startWithAppId.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(msg));
    }

    @Test
    public void launchHandsOverToStartWithItsHelpers() {
        Splash splash = launch();
        // The app's Config and the SDK's Config must agree on the expansion version and the
        // preferences name.
        assertEquals(Config.EXP_MAIN_VERSION, com.qualetor.sdk.Config.EXP_MAIN_VERSION);
        assertEquals(Config.PREFS_NAME, com.qualetor.sdk.Config.PREFS_NAME);
        assertTrue(splash.findViewById(R.id.statusText) instanceof TextView);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Start.class.getName(), next.getComponent().getClassName());
        // Start is opened with CLEAR_TOP and Splash finishes, so going back can't return to the
        // splash screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(splash.isFinishing());

        Start start = Robolectric.buildActivity(Start.class, next).setup().get();
        // Start registers itself as the Cocos2d-x context during setup.
        assertSame(start, Cocos2dxActivity.getContext());
        assertTrue(((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(Ads.hasMoreApps());
        // Each Chartboost call is checked on its own, with the call's name as the failure message.
        for (String call : new String[] {"startWithAppId", "onCreate", "onStart", "onResume"})
            assertTrue(call, logged("Chartboost", call));
        assertTrue(logged("EasyTracker", "activityStart"));
        assertTrue(logged("MoPubConversionTracker", "App open"));
        assertTrue(logged("AppEventsLogger", "activateApp " + Config.FACEBOOK_ID));
    }

    @Test
    public void expansionFileOpensStartOnlyWhenInPlace() throws Exception {
        // Unbundled resources make Splash look for the expansion file.
        Config.RESOURCES_INCLUDED = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path comes from the downloader helpers for the main file at the configured version,
        // the same place Splash checks.
        File obb = new File(Helpers.generateSaveFileName(app,
                Helpers.getExpansionAPKFileName(app, true, Config.EXP_MAIN_VERSION)));
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // A file of exactly EXP_FILE_SIZE bytes, all zero, counts as in place: here it is the
            // size that decides.
            file.setLength(Config.EXP_FILE_SIZE);
        }
        Splash splash = launch();
        assertEquals(Start.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // In place means no download service is started at all.
        assertNull(shadowOf(app).getNextStartedService());

        // Another size: the download starts, and the licence check's stand-in refuses it.
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // One byte short, EXP_FILE_SIZE - 1, is enough to send Splash to the downloader.
            file.setLength(Config.EXP_FILE_SIZE - 1);
        }
        splash = launch();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(ExpansionDownloaderService.class.getName(), download.getComponent().getClassName());
        // The service is created and given one start command (flags 0, start ID 1) by hand,
        // because Robolectric does not run a started service by itself.
        Robolectric.buildService(ExpansionDownloaderService.class, download).create().startCommand(0, 1);
        // The refusal reaches Splash's status text within this call, with no looper idled.
        assertEquals(splash.getString(R.string.download_unlicensed),
                ((TextView) splash.findViewById(R.id.statusText)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Splash neither moves on nor finishes, so the message stays on screen.
        assertFalse(splash.isFinishing());
    }
}
