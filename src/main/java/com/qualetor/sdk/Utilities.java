/*
 * Static helpers called by the game for storage paths, file sharing, links, store pages and
 * installer checks. Paths follow the pattern external storage root + /Android/data/ + package
 * name, and they come back null or empty when storage is not mounted. The constructor stores the
 * activity that shareFile and canOpenUrl use, so it must run before them; the other calls take the
 * context from Cocos2dxActivity. shareFile and onActivityResult share sharedFile: the first leaves
 * a temporary copy there, and the second deletes it once the share chooser returns.
 */
package com.qualetor.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Utilities {
    private static final String TAG = "Utilities";

    public static final String EXP_DATA_PATH = "/Android/data/";

    /**
     * Holds only the latest temporary copy; a second share before a result arrives replaces the
     * reference, and only that newer copy is deleted.
     */
    private static File sharedFile = null;
    private static QualetorActivity mActivity = null;

    public Utilities(QualetorActivity activity) {
        mActivity = activity;
    }

    /**
     * Only builds the path and does not create the directory; returns null when external storage
     * is not mounted.
     */
    public static File getExternalDataPath(Context ctx) {
        String packageName = ctx.getPackageName();
        File fileExt = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            fileExt = new File(externalStorageDirectory.toString() + EXP_DATA_PATH + packageName);
            Log.d(TAG,"External Data Path: " + fileExt.toString());
        }
        return fileExt;
    }

    public static String getResourceDirectory() {
        String packageName = Cocos2dxHelper.getCocos2dxPackageName();
        String extPath = "";

        // Returns an empty string when resources are bundled or storage is unavailable, so callers
        // can prefix it to a relative name either way; otherwise the path ends with a separator.
        if (!Config.RESOURCES_INCLUDED && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File fileExt = new File(externalStorageDirectory.toString() + EXP_DATA_PATH + packageName);
            Log.d(TAG,"External Data Path: " + fileExt.toString());
            extPath = fileExt.toString()  + File.separator;
        }

        return extPath;
    }

    public static String getFullExternalDataPath(Context ctx, String file) {
        File extDataPath = getExternalDataPath(ctx);
        // Null when external storage is not mounted, as getExternalDataPath.
        if (extDataPath == null) {
            return null;
        }
        String extDataPathStr = String.valueOf(extDataPath);
        String assetsPath = file;

        // Any name not beginning with the text assets gets an assets folder prefix; for example,
        // img/a.png becomes <data path>/assets/img/a.png, while assets/img/a.png is kept as given.
        if (!assetsPath.startsWith("assets")) {
            assetsPath = "assets" + File.separator + assetsPath;
        }

        return extDataPathStr + File.separator + assetsPath;
    }

    public static String getMimeType(String url) {
        String mimeType = null;
        // The extension comes from the URL text alone; mimeType stays null when the map has no
        // type for it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    public static void openUrl(String url) {
        // Failures, such as no app being able to view the URL, are logged and swallowed, so the
        // caller gets no error.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            Cocos2dxActivity.getContext().startActivity(i);
        }
        catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }

    public static void shareFile(String text, String filePath) {
        File sourceFile = new File(filePath);
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File tempFile = null;
        try {
            // The copy keeps the original extension so receivers can tell its type; for example,
            // photo.png gives a name of the form tmp<digits>.png in Downloads. If the file cannot
            // be created, the share is abandoned.
            tempFile = File.createTempFile("tmp", "" + '.' + getFileExtension(filePath), downloadDir);
        }
        catch (IOException e) {
            Log.e(TAG, e.toString());
            return;
        }
        try {
            copy(sourceFile, tempFile);
            Uri uri = Uri.fromFile(tempFile);
            if (tempFile.exists()) {
                Log.d(TAG, "File exists: " + tempFile.getAbsolutePath());
            }

            // Recorded only after the copy succeeds, so onActivityResult deletes a fully copied
            // file.
            sharedFile = tempFile;

            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.putExtra(Intent.EXTRA_TEXT, text);
            mailIntent.setType(getMimeType(filePath));
            mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The result comes back with UTILITIES_SHARE_FILE_CODE, and the activity routes it to
            // onActivityResult here.
            mActivity.startActivityForResult(Intent.createChooser(mailIntent, "Share"),
                    QualetorActivity.UTILITIES_SHARE_FILE_CODE);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Deletes the last shared file whatever the request or result code is; a process started
        // anew has none.
        if (sharedFile == null) {
            return;
        }
        boolean deleted = sharedFile.delete();
        if (!deleted) {
            Log.e(TAG, "Could not delete file:" + sharedFile.getAbsolutePath());
        } else {
            Log.d(TAG, "Deleted file:" + sharedFile.getAbsolutePath());
        }
    }

    public static String getFileExtension(String f) {
        String ext = "";
        // With no dot, lastIndexOf gives -1 and the whole string is returned; for example,
        // a.tar.gz yields gz and readme yields readme.
        int i = f.lastIndexOf(".");

        ext = f.substring(i + 1, f.length());

        return ext;
    }

    private static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, ending the loop; both streams are closed in finally
            // even when a read or write throws.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static boolean canOpenUrl (String url) {
        PackageManager pm = mActivity.getPackageManager();
        Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // True when at least one installed activity can handle a VIEW intent for the URL.
        ResolveInfo info = pm.resolveActivity(openURL, PackageManager.GET_ACTIVITIES);
        return info != null;
    }

    public static void downloadExtraAssets(String url, String folder, String resolution) {
        // Hands all three arguments to AssetsDownloader and returns without a result.
        AssetsDownloader.getInstanceByFolder(url, folder, resolution);
    }

    public static void openAppStore (String product){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + product));

        // Opens the store page in the Google Play app only
        String packageName = "com.android.vending";
        // If no resolving activity belongs to the Play Store package, the loop ends without
        // starting anything.
        List<ResolveInfo> otherApps = Cocos2dxActivity.getContext().getPackageManager().queryIntentActivities( intent, 0 );
        for ( ResolveInfo otherApp: otherApps )
        {
            if ( otherApp.activityInfo.applicationInfo.packageName.equals( packageName ) )
            {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity,
                // task reparenting if needed
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                intent.setComponent(componentName);
                Cocos2dxActivity.getContext().startActivity( intent );
                break;
            }
        }
    }

    /**
     * Maps the installer package name to a store label: amazon, samsung or google when the name
     * matches; maybe-samsung when there is no installer but a package containing samsungapps is
     * installed; and null otherwise. The checks run in order, so a name containing both amazon and
     * samsung yields amazon.
     */
    public static String getAppStoreName() {
        String installerName = Cocos2dxActivity.getContext().getPackageManager().getInstallerPackageName(Cocos2dxActivity.getContext().getPackageName());

        String basicInstaller = null;
        if(installerName == null) {
            // If no installer found, we loop and search for samsungapps
            List<PackageInfo> list = Cocos2dxActivity.getContext().getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);

            for (PackageInfo p:list){
                if(p.packageName.contains("samsungapps")){
                    basicInstaller = "maybe-samsung";
                    break;
                }
            }
        }
        else if(installerName.contains("amazon")){
            basicInstaller = "amazon";
        }
        else if(installerName.contains("samsung")){
            basicInstaller = "samsung";
        }
        else if(installerName.equals("com.android.vending")){
            basicInstaller = "google";
        }
        return basicInstaller;
    }

    public static boolean isAppInstalled(String packageName){
        PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is the
            // only case reported as not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static String getDocumentsDirectory()
    {
        // Null when external storage is not mounted, as getExternalDataPath.
        File extDataPath = getExternalDataPath(Cocos2dxActivity.getContext());
        return extDataPath == null ? null : extDataPath.getAbsolutePath();
    }
}
