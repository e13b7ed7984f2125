package com.qualetor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.qualetor.ads.Ads;
import com.google.analytics.tracking.android.EasyTracker;
import com.mopub.mobileads.MoPubConversionTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Main activity. It creates the media, purchase, utility and ad helpers, forwards lifecycle events
 * to Chartboost and analytics, and routes activity results.
 */
public class QualetorActivity extends Cocos2dxActivity {
	protected static final String LOG_TAG = "QualetorActivity";
	public static final int UTILITIES_SHARE_FILE_CODE = 2000;
	
	static {
        // Loaded in the static block so native methods can resolve before any instance runs.
        System.loadLibrary("cocos2djs");
    }

	private MediaPickerHelper mediaPickerHelper;
	private IAPHelper iapHelper;
	private Utilities utilities;
	private Ads ads;
	private Uri cameraFileUri;

	// this is use to identify the async operation
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private static final int PICTURE_GALLERY = 30;

	private static final int PRODUCT_BUY_REQUEST_CODE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera's output file outlives an activity recreated while the camera is in front.
		if (savedInstanceState != null)
			cameraFileUri = savedInstanceState.getParcelable("cameraFileUri");

		// Helpers are built after super.onCreate. Ads stores this activity for its static methods,
		// so it must exist before any ad call.
		mediaPickerHelper = new MediaPickerHelper(this);
		iapHelper = new IAPHelper(this);
		utilities = new Utilities(this);
		ads = new Ads(this);
		new ParseHelper(this);
		new AppLink(this);
		new MoPubConversionTracker().reportAppOpen(this);
		// Chartboost's More Apps cache event reaches native code through Ads.
		Chartboost.setDelegate(new ChartboostDelegate() {
			@Override
			public void didCacheMoreApps(String location) {
				Ads.didCacheMoreAppsCallback(location);
			}
		});
		// Chartboost is started only when an app id is set, but its onCreate is always forwarded.
		if (Config.CHARTBOOST_APP_ID != null)
			Chartboost.startWithAppId(this, Config.CHARTBOOST_APP_ID,
					Config.CHARTBOOST_APP_SIGNATURE);
		Chartboost.onCreate(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraFileUri", cameraFileUri);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The requested config has 8 bits each for red, green, blue and alpha, a 16-bit depth
		// buffer and an 8-bit stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// this line is need on some device if we specify an alpha bits
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);

		return glSurfaceView;
	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance(Cocos2dxActivity.getContext()).activityStart(
				this);
		Chartboost.onStart(this);
		// More Apps are cached under the same "Default" location that Ads shows and queries.
		if (Config.CHARTBOOST_APP_ID != null)
			Chartboost.cacheMoreApps("Default");
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker
				.getInstance(Cocos2dxActivity.getContext()).activityStop(this);
		Chartboost.onStop(this);
	}
	
	@Override
    protected void onResume() {  
		super.onResume();
		Chartboost.onResume(this);
        Log.d(LOG_TAG, "onResume called in QualetorActivity");
        
    }
	
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "onPause called in QualetorActivity");
		Chartboost.onPause(this);
	}
	
	/**
	 * Runs the onPause steps without a real lifecycle change. Ads calls this when an interstitial
	 * is shown and calls resume() when it is clicked or dismissed.
	 */
	public void pause() {
		this.onPause();
	}
	
	public void resume() {
		this.onResume();
	}

	public void takePhoto() {
		// create Intent to take a picture and return control to the calling
		// application	
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output URI is kept in a field because a camera result is read back from it, not from
		// the returned intent.
		cameraFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		// Without a folder for the photo, native code gets null as for a cancel.
		if (cameraFileUri == null) {
			MediaPickerHelper.didSelectImageCallback(null);
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
		Log.d(LOG_TAG, cameraFileUri.toString());
		// start the image capture Intent
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	public void selectPhoto() {
		try {
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			i.setType("image/*");

			startActivityForResult(i, PICTURE_GALLERY);
		} catch (ActivityNotFoundException e) {
			// Only logged; the native image callback is not called when no picker exists.
			Log.d(LOG_TAG,
					"intent for image pick from library not found : "
							+ e.getMessage());
		}
	}

	/**
	 * Create a file Uri for saving an image or video
	 */
	private static Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	// Passes the picked image path to the native callback and routes other
	// results to the IAP and sharing helpers
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String stringUrl = null;
		boolean isCamera;
		Log.d(LOG_TAG, "onActivityResult:" + String.valueOf(requestCode));

		switch (requestCode) {
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
		case PICTURE_GALLERY:

			if (resultCode == Activity.RESULT_OK) {

				// A null result intent is taken as a camera capture, as is one whose action is
				// ACTION_IMAGE_CAPTURE or one without an action that answers the camera request. Any
				// other intent is treated as a gallery pick.
				if (data == null) {
					isCamera = true;
				} else {
					String action = data.getAction();
					if (action == null) {
						isCamera = requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
					} else {
						isCamera = action
								.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}

				if (isCamera) { // take photo from camera
					stringUrl = cameraFileUri.getPath();
				} else { // select photo from gallery
					Uri selectedImage = data == null ? null : data.getData();
					// The gallery URI is turned into a file path through the MediaStore DATA
					// column of its first row.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Get the cursor; without one, a row or the column, stringUrl stays null
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					if (cursor != null) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						// Move to first row
						if (cursor.moveToFirst() && columnIndex >= 0)
							stringUrl = cursor.getString(columnIndex);
						cursor.close();
					}
				}
			}
			Log.d(LOG_TAG, String.valueOf(stringUrl));
			// Always called for these two codes. stringUrl stays null when the user cancels or the
			// result is not OK.
			MediaPickerHelper.didSelectImageCallback(stringUrl);
			break;
		case PRODUCT_BUY_REQUEST_CODE:
			IAPHelper.onActivityResult(requestCode, resultCode, data);
			break;
		case UTILITIES_SHARE_FILE_CODE:
			Utilities.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}

		// The superclass still sees every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Create a File for saving an image or video
	 */
	@SuppressLint("SimpleDateFormat")
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Camera");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("Camera", "failed to create directory");
				// Returns null when the folder cannot be created.
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile = null;
		// Names follow IMG_yyyyMMdd_HHmmss.jpg under Pictures/Camera; an unknown type yields null.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		}

		return mediaFile;
	}

	@Override
	public void onBackPressed() {
		// Chartboost gets the back press first; the activity handles it only if Chartboost does
		// not.
		if (!Chartboost.onBackPressed())
			super.onBackPressed();
	}
}
