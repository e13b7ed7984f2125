/*
 * Exercises Utilities' static helpers against a Start activity that each test builds first; the
 * calls take no context, and their effects show up as intents started from Start and as paths on
 * the emulated storage. The shadow package manager is filled per test so that URL, store and
 * installer lookups see only the apps a test adds. Config.RESOURCES_INCLUDED is static and one
 * test changes it, so it is reset after every test to keep later tests on bundled resources.
 */
package com.qualetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.valnelia.zeedressup.Start;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private Start start;
    private ShadowActivity shadow;
    private ShadowPackageManager packages;

    @Before
    public void startApp() {
        // Start must exist before any Utilities call, because the started intents are read from
        // this activity's shadow.
        start = Robolectric.buildActivity(Start.class).setup().get();
        shadow = shadowOf(start);
        packages = shadowOf(start.getPackageManager());
    }

    @After
    public void bundleResources() {
        // Restores bundling after pathsFollowStorageAndBundling turns it off; without this the
        // flag would leak into whichever test runs next.
        Config.RESOURCES_INCLUDED = true;
    }

    /**
     * Makes a resolve entry for an activity named packageName plus ".Main". Both activityInfo and
     * its applicationInfo carry the package, so a lookup that reads either sees the same owner.
     */
    private static ResolveInfo activityOf(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    /**
     * Registers a bare package record with no activities, which is enough for isAppInstalled to
     * find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
    }

    @Test
    public void sharedFileIsCopiedSentAndDeletedOnResult() throws Exception {
        // The shared copy goes to the public Downloads folder, so external storage must read as
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(start.getFilesDir(), "pic.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // No context is passed; the chooser is started from the Start activity built in startApp.
        Utilities.shareFile("Look at this", picture.getPath());

        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Request code 2000 links the chooser to the result that later deletes the copy.
        assertEquals(2000, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", send.getType());
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), copy.getParentFile());
        // The copy is named tmp, a run of digits and the source's extension, e.g. tmp123.png; a
        // length of 3 shows that the bytes were copied and not just the name.
        assertTrue(copy.getName().matches("tmp\\d+\\.png"));
        assertEquals(3, copy.length());

        // Delivering request code 2000 with RESULT_OK and no data must delete the temporary copy.
        shadow.callOnActivityResult(2000, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
    }

    @Test
    public void urlsOpenOnlyWhereAnAppResolvesThemAndTheStoreOnlyInPlay() {
        // openUrl starts the view even though no app resolves the URL yet; Robolectric records the
        // start either way.
        Utilities.openUrl("https://example.com/page");
        assertEquals(Uri.parse("https://example.com/page"), shadow.getNextStartedActivity().getData());
        assertFalse(Utilities.canOpenUrl("https://example.com/page"));
        // canOpenUrl turns true only once a resolve entry exists for a VIEW intent with this exact
        // URI.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page")),
                activityOf("com.example.browser"));
        assertTrue(Utilities.canOpenUrl("https://example.com/page"));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valnelia.zeedressup"));
        packages.addResolveInfoForIntent(market, activityOf("com.example.otherstore"));
        Utilities.openAppStore("com.valnelia.zeedressup");
        // With only another store resolving the market link, openAppStore starts nothing: the Play
        // package must resolve it, not just any handler.
        assertNull(shadow.getNextStartedActivity());
        packages.addResolveInfoForIntent(market, activityOf("com.android.vending"));
        Utilities.openAppStore("com.valnelia.zeedressup");
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(market.getData(), opened.getData());
        // The started intent names the Play package explicitly, so the market link can't reach
        // another store.
        assertEquals("com.android.vending", opened.getComponent().getPackageName());
    }

    @Test
    public void storeNameFollowsTheInstallerAndInstalledAppsAreFound() {
        // Each row is an installer package and the store name expected for it; an unknown
        // installer or none gives null, e.g. com.example.sideload gives null.
        String[][] installers = {{"com.android.vending", "google"}, {"com.amazon.venezia", "amazon"},
                {"com.sec.android.app.samsungapps", "samsung"}, {"com.example.sideload", null}, {null, null}};
        for (String[] installer : installers) {
            start.getPackageManager().setInstallerPackageName(start.getPackageName(), installer[0]);
            // The installer package is the assert message, so a failing row names itself.
            assertEquals(installer[0], installer[1], Utilities.getAppStoreName());
        }
        assertFalse(Utilities.isAppInstalled("com.sec.android.app.samsungapps"));
        install("com.sec.android.app.samsungapps");
        assertTrue(Utilities.isAppInstalled("com.sec.android.app.samsungapps"));
        // The last row left no installer, so once the Samsung store is installed the name becomes
        // the guess maybe-samsung instead of null.
        assertEquals("maybe-samsung", Utilities.getAppStoreName());
    }

    @Test
    public void pathsFollowStorageAndBundling() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted both paths are null rather than a path that can't be used.
        assertNull(Utilities.getExternalDataPath(start));
        assertNull(Utilities.getDocumentsDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The expected data folder is the external storage root plus Android/data and the package
        // name.
        String data = Environment.getExternalStorageDirectory() + "/Android/data/com.valnelia.zeedressup";
        assertEquals(data, Utilities.getExternalDataPath(start).getPath());
        assertEquals(data, Utilities.getDocumentsDirectory());
        // While resources are bundled the resource directory is empty, so resource paths stay
        // relative.
        assertEquals("", Utilities.getResourceDirectory());
        Config.RESOURCES_INCLUDED = false;
        // Unbundled, resources are read from the data folder, given with a trailing slash.
        assertEquals(data + "/", Utilities.getResourceDirectory());
        assertEquals(data + "/assets/img/a.png", Utilities.getFullExternalDataPath(start, "img/a.png"));
        // An assets/ prefix is added only when it is missing, so img/a.png and assets/img/a.png
        // map to the same file.
        assertEquals(data + "/assets/img/a.png", Utilities.getFullExternalDataPath(start, "assets/img/a.png"));

        assertEquals("image/jpeg", Utilities.getMimeType("photos/a.jpg"));
        // Only the part after the last dot counts, so pack.tar.gz gives gz rather than tar.gz.
        assertEquals("gz", Utilities.getFileExtension("pack.tar.gz"));
    }
}
