package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the expansion-file downloader's helpers, which are not served: where Google Play
 * names and places an expansion file, and whether it is there with its size.
 */
public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName()
				+ File.separator + fileName;
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize,
			boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists() && file.length() != fileSize && deleteFileOnMismatch)
			file.delete();
		return file.exists() && file.length() == fileSize;
	}
}
