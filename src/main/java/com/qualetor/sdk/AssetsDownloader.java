/*
 * Keeps one downloader per local folder and syncs that folder with a remote JSON manifest. The
 * constructor fetches the manifest into a temporary folder, and processManifestJson compares its
 * timestamp with the manifest already in the target folder. If the timestamps differ, it walks the
 * manifest's file tree and queues each file whose MD5 does not match a local copy, skipping
 * resolution folders other than the chosen one. downloadFiles then fetches the queue one file at a
 * time, each Ion callback starting the next download. Once the queue is empty, moveDownloadedFiles
 * moves every recorded file, plus the manifest, from the temporary folder to the target folder.
 */
package com.qualetor.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AssetsDownloader {
	protected static final String TAG = "QualetorAssetsDownloader";

	/**
	 * Keyed by folder only.
	 */
	private static HashMap<String, AssetsDownloader> mInstances = new HashMap<String, AssetsDownloader>();

	// Destination local resources folder
	protected String mFolder; // Eg:'LEVEL_1'

	protected String mResolution; // Eg:"provided resolution"

	protected Uri mUrl; // Eg:'http://assets.example/LEVEL_1/manifest.json'

	protected String mSourceUrlLocation;

	protected String mManifestFileName; 

	protected Context mContext; // Context that will be used to download files

	protected File mTempFolder; // temporal destination folder

	protected File mTargetFolder; // destination folder

	protected JsonObject mExistingJson; // parsed json manifest of the existing donwloaded folder

	protected HashMap<String, Integer> mFilesAndSizes; // array to holds filenames and sizes
														// that we need to download

	protected ArrayList<String> mFilesToDownload; // file names still to download, decreasing as they
													// are dowloaded

	protected File mTempManifestFile; // downloaded manifest file in the temporal folder

	protected ArrayList<String> mFilesDownloaded; // array containing all files downloaded

	/**
	 * A later call for a folder that already has an instance returns that instance and ignores the
	 * new url and resolution.
	 */
	public static AssetsDownloader getInstanceByFolder(String url, String folder, String resolution) {
		if (!mInstances.containsKey(folder)) {
			mInstances.put(folder, new AssetsDownloader(url, folder, resolution));
		}

		return mInstances.get(folder);
	}

	public AssetsDownloader(String url, String folder, String resolution) {
		this.mUrl = Uri.parse(url);

		mSourceUrlLocation = url.substring(0,
				url.length() - mUrl.getLastPathSegment().length() - 1);

		Log.d(TAG, "URL Location:" + mSourceUrlLocation);

		this.mFolder = folder;

		this.mResolution = resolution;

		this.mManifestFileName = mUrl.getLastPathSegment();

		this.mContext = Cocos2dxActivity.getContext();

		this.mTempFolder = new File(Utilities.getDocumentsDirectory(), "tmp/extra-assets/"
				+ this.mFolder);
		this.mTargetFolder = new File(Utilities.getDocumentsDirectory(), "extra-assets/"
				+ this.mFolder);

		Log.d(TAG, "mTempFolder:" + this.mTempFolder);
		Log.d(TAG, "mTargetFolder:" + this.mTargetFolder);

		this.mTempManifestFile = new File(this.mTempFolder, this.mManifestFileName);

		Log.d(TAG, "mTempManifestFile:" + this.mTempManifestFile.toString());

		this.mFilesDownloaded = new ArrayList<String>();

		// delete old files if they exist and also try to create the folder if it does not exist
		if (!(this.createFolder(mTempFolder) && this.createFolder(mTargetFolder)
				&& this.deleteFile(mTempManifestFile)))
			return;

		// Reached only when both folders exist and any old temporary manifest is gone. On an error
		// the exception is logged and nothing further runs.
		Ion.with(mContext).load(url).noCache().write(this.mTempManifestFile)
		.setCallback(new FutureCallback<File>() {

			@Override
			public void onCompleted(Exception e, File file) {
				if (e != null) {
					Log.e(TAG, e.getMessage(), e);
				} else {
					Log.d(TAG, file.getPath());
					processManifestJson(file);
				}
			}
		});
	}

	/**
	 * Returns false when the manifest can't be parsed, and true otherwise. The target folder holds
	 * a manifest only after a completed run has moved one there, so an interrupted run is compared
	 * against the older manifest and starts again.
	 */
	protected boolean processManifestJson(File jsonManifest) {
		JsonObject json = parse(jsonManifest);

		if (json == null) {
			return false;
		}

		mExistingJson = parse(new File(this.mTargetFolder, jsonManifest.getName()));

		if (mExistingJson != null) {
			// Both manifests need a "timestamp" member; the two values are compared as doubles.
			if (mExistingJson.get("timestamp").getAsDouble() == json.get("timestamp")
					.getAsDouble()) {
				Log.d(TAG, "Manifest timestamp not updated. Nothing to update");
				return true;
			}
		}

		// The walk starts from the empty folder "", so every queued path begins with "/".
		JsonArray list = json.get("files").getAsJsonArray();

		this.mFilesAndSizes = this.getFileSizes(list, "");

		double totalSize = this.getTotalDownloadSize(this.mFilesAndSizes);

		Log.d(TAG, "Total download size:" + String.valueOf(totalSize));

		Log.d(TAG, String.valueOf(mFilesAndSizes.keySet().toArray().length));
		// Files come from HashMap keys, so the download order is unspecified.
		this.mFilesToDownload = new ArrayList<String>(mFilesAndSizes.keySet());

		Log.d(TAG, "mFilesToDownload:" + mFilesToDownload.toString());

		this.downloadFiles();

		return true;
	}

	//Asynchronous function that downloads multiple files
	protected void downloadFiles() {
		// Also reached when no file needs downloading, so the manifest and any files recorded from
		// the temporary folder are still moved.
		if (this.mFilesToDownload.isEmpty()) {
			Log.d(TAG, "All files downloaded");
			this.moveDownloadedFiles();
			return;
		}

		// The name leaves the queue before its download starts. After a failed download only a log
		// entry remains and the chain stops.
		final String fileName = this.mFilesToDownload.remove(0);

		Log.d(TAG, "fileName:" + fileName);

		String url = this.mSourceUrlLocation + fileName;

		Log.d(TAG, "url:" + url);

		final File fileTempPath = new File(this.mTempFolder, fileName);

		Log.d(TAG, "url:" + fileTempPath.toString());

		Log.d(TAG, "createFolder:" + fileTempPath.getParent());

		// Nested manifest paths need their parent folders created first.
		if (!this.createFolder(new File(fileTempPath.getParent())))
			return;

		this.deleteFile(fileTempPath);

		Ion.with(mContext).load(url).noCache().write(fileTempPath)
		.setCallback(new FutureCallback<File>() {

			@Override
			public void onCompleted(Exception e, File file) {
				if (e != null) {
					Log.e(TAG, e.getMessage(), e);
				} else {
					Log.d(TAG, "File downloaded:" + file.getPath());
					// The next download starts only from this callback, so files download strictly
					// one after another.
					mFilesDownloaded.add(fileName);
					downloadFiles();
				}
			}
		});
	}

	// move files to destination 
	protected void moveDownloadedFiles() {
		// The manifest is appended after all the files, so it is moved last.
		mFilesDownloaded.add(mManifestFileName);

		for (String fileName : mFilesDownloaded) {
			File tmpFile = new File(this.mTempFolder, fileName);
			File targetFile = new File(this.mTargetFolder, fileName);

			Log.d(TAG, "Moving file:" + tmpFile.toString() + " -- " + targetFile.toString());

			// The old copy is removed and the parent folder created before the rename.
			this.deleteFile(targetFile);
			this.createFolder(new File(targetFile.getParent()));

			tmpFile.renameTo(targetFile);
		}
	}

	protected double getTotalDownloadSize(HashMap<String, Integer> map) {
		double totalSize = 0;
		Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> pair = it.next();
			Integer size = pair.getValue();
			totalSize += size.doubleValue();
		}
		return totalSize;
	}

	/**
	 * A folder named "/Assets/<number>x" passes only if it equals "/Assets/" plus the chosen
	 * resolution, and any other folder passes. For resolution "2x", "/Assets/2x" and
	 * "/Assets/fonts" pass and "/Assets/1.5x" does not.
	 */
	protected boolean shouldDownloadFolder(String folder) {

		Log.d(TAG, "Should download:" + folder + "   " + this.mResolution);

		return (!folder.matches("/Assets/[0-9]+(\\.[0-9]+)?x") || folder.equals("/Assets/"
				+ this.mResolution));
	}

	/**
	 * A file that matches in the temporary folder, left there by an interrupted run, is recorded
	 * as downloaded so that it is still moved. A file that can't be read gives no digest and is
	 * downloaded.
	 */
	protected boolean shouldDownloadFile(String fileName, String md5) {

		Log.d(TAG, fileName + " - " + md5);

		File targetFile = new File(this.mTargetFolder, fileName);

		if (AssetsDownloader.md5(targetFile).equals(md5)) {
			Log.d(TAG, "File exists and md5 matches:" + fileName);
			return false;
		}  else {
			File tmpFile = new File(this.mTempFolder, fileName);
			
			if (AssetsDownloader.md5(tmpFile).equals(md5)) {
				Log.d(TAG, "Temp File exists and md5 matches:" + fileName);
				mFilesDownloaded.add(fileName);
				return false;
			}
		}
			
		return true;
	}

	/**
	 * Entries with "file" need "md5" and "size"; other entries need "folder" and "files". For
	 * example, a folder "Assets" holding a folder "2x" holding the file "a.png" yields the key
	 * "/Assets/2x/a.png".
	 */
	protected HashMap<String, Integer> getFileSizes(JsonArray list, String folder) {
		HashMap<String, Integer> sizes = new HashMap<String, Integer>();
		Iterator<JsonElement> it = list.iterator();
		while (it.hasNext()) {

			JsonObject element = it.next().getAsJsonObject();

			if (element.has("file")) {
				String file = element.get("file").getAsString();

				// Names that resolve outside either folder, for example through "..", are left
				// out.
				if (!isWithinFolder(this.mTempFolder, folder + "/" + file)
						|| !isWithinFolder(this.mTargetFolder, folder + "/" + file)) {
					Log.w(TAG, "Skipping file outside assets folder:" + folder + "/" + file);
					continue;
				}

				if (shouldDownloadFile(folder + "/" + file, element.get("md5").getAsString())) {
					Log.d(TAG, folder + "/" + file);

					sizes.put(folder + "/" + file, element.get("size").getAsInt());
				}

			} else { // else if its a folder 

				String subfolder = element.get("folder").getAsString();

				subfolder = folder + "/" + subfolder;

				// Check whether we should download this folder
				if (shouldDownloadFolder(subfolder)) {
					// On duplicate paths, the later entry's size replaces the earlier one.
					sizes.putAll(getFileSizes(element.get("files").getAsJsonArray(), subfolder));
				}

			}
		}

		return sizes;
	}

	/**
	 * The canonical path must start with the base plus a separator. With base ".../LEVEL_1", both
	 * the base itself and ".../LEVEL_10/x" fail, and an IOException also gives false.
	 */
	private static boolean isWithinFolder(File base, String name) {
		try {
			String basePath = base.getCanonicalPath();
			String path = new File(base, name).getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	protected long getAvailableDiskSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		// The first factor is widened, so the product is a long: 1,000,000 blocks of 4096 bytes is
		// 4,096,000,000, beyond the int range.
		long bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		return bytesAvailable;
	}

	/**
	 * Returns null for a missing, unreadable or malformed file, or for JSON that is not an object;
	 * the reader is closed in every case.
	 */
	protected JsonObject parse(File file) {
		JsonObject json = null;
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				json = new JsonParser().parse(br).getAsJsonObject();
			} finally {
				br.close();
			}
		} catch (Exception e) {
			return null;
		}
		return json;
	}

	/**
	 * Returns true when the file was absent or has been deleted.
	 */
	protected boolean deleteFile(File file) {
		if (file.exists()) {
			if (!file.delete()) {
				Log.e(TAG, "Could not delete file:" + file.getPath());
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false only when mkdirs throws.
	 */
	protected boolean createFolder(File folder) {
		if (!folder.exists()) {
			try {
				folder.mkdirs();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				return false;
			}
			Log.d(TAG, "Folder created: " + folder.getPath());
		}
		return true;
	}

	private static char[] hexDigits = "0123456789abcdef".toCharArray();

	// Returns the hex MD5 of the file, or an empty string if it cannot be read
	public static String md5(File file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] dataBytes = new byte[4096];

			int nread = 0;
			MessageDigest md = MessageDigest.getInstance("MD5");

			// The file is read in 4096-byte chunks, so its size doesn't affect memory use.
			while ((nread = fis.read(dataBytes)) != -1) {
				md.update(dataBytes, 0, nread);
			}
			fis.close();

			byte[] mdbytes = md.digest();

			StringBuilder sb = new StringBuilder(32);
			for (byte b : mdbytes) {
				// The mask strips sign extension. For byte 0xAB (-85), -85 >> 4 is -6, and -6 &
				// 0x0F is 10, giving 'a'; the low nibble 0xB gives 'b'.
				sb.append(hexDigits[ (b >> 4) & 0x0F]);
				sb.append(hexDigits[b & 0x0F]);
			}

			return sb.toString();
		} catch (Exception ex) {

		}
		return "";
	}

}
