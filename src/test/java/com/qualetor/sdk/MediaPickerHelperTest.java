/*
 * Tests MediaPickerHelper's camera and gallery paths, using a content provider registered under
 * the media authority and a shadow that records the path handed to the engine. The camera case
 * checks the intent, the output file's name and folder, and that a long photo with an orientation
 * tag is saved halved and turned in a Thumbnails folder. Small picked images, with and without an
 * orientation tag, must come back as their own path. An unanswered pick and a cancel must report
 * null, and a camera reply with no data, or one arriving after recreation, must still be handled.
 */
package com.qualetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.valnelia.zeedressup.Start;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaPickerHelperTest.ShadowMediaPickerHelper.class)
public class MediaPickerHelperTest {

    /** The engine's side of the image callback. */
    @Implements(MediaPickerHelper.class)
    public static class ShadowMediaPickerHelper {
        /**
         * Starts as none, so a test can tell a null report from no report at all; it is reset to
         * none before each later camera round.
         */
        static String selected = "none";

        @Implementation
        protected static void didSelectImage(String imagePath) {
            selected = imagePath;
        }
    }

    /** The device's media provider: it scans the camera's file and lists a picked image's path. */
    public static class MediaProvider extends ContentProvider {
        static String path;

        public boolean onCreate() { return true; }
        /**
         * Whatever method is called, the file argument becomes the path that later queries return,
         * and the same content Uri comes back in EXTRA_STREAM.
         */
        public Bundle call(String method, String file, Bundle extras) {
            path = file;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query, whatever its Uri or selection, gets one row whose first column holds
            // the stored path, so a single requested column is assumed.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A JPEG with that EXIF orientation, or a PNG, which has none, for a null one. */
    private static void writeImage(File file, int width, int height, String orientation) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Blank pixels are enough because only size and orientation are checked; PNG ignores
            // the quality of 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(
                    orientation == null ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != null) {
            // The tag is added afterwards by rewriting the finished JPEG through ExifInterface.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
    }

    @Test
    public void photosAreScaledTurnedOrPassedOnAndCancelGivesNull() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<Start> controller = Robolectric.buildActivity(Start.class).setup();
        Start start = controller.get();
        ShadowActivity shadow = shadowOf(start);
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        MediaPickerHelper.takePhoto();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertTrue(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        // The path was recorded by the provider call the helper made while launching the camera.
        File photo = new File(MediaProvider.path);
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera"),
                photo.getParentFile());
        // 4096 by 100 pixels with an orientation that needs a quarter turn; the expected 50 by
        // 2048 below means the photo was halved and its sides swapped.
        writeImage(photo, 4096, 100, "6");
        // The camera sends back no data intent, so the helper has to rely on the output path it
        // chose.
        shadow.callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        File saved = new File(ShadowMediaPickerHelper.selected);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Thumbnails"), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d+newImage\\.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(50, size.outWidth);
        assertEquals(2048, size.outHeight);

        for (String orientation : new String[] {"1", null}) {
            // The file is named after the tag, giving small1 and smallnull, so each round writes
            // its own file.
            MediaProvider.path = new File(start.getFilesDir(), "small" + orientation).getPath();
            writeImage(new File(MediaProvider.path), 640, 480, orientation);
            MediaPickerHelper.selectPhoto();
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals("image/*", pick.intent.getType());
            // Any content Uri under media reaches MediaProvider.query, which answers with the path
            // written above.
            shadow.callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            assertEquals(MediaProvider.path, ShadowMediaPickerHelper.selected);
        }

        // A picked image that no provider answers for gives null, like a cancel.
        MediaPickerHelper.selectPhoto();
        // No provider is registered for the authority gone, so the lookup finds nothing and the
        // helper reports null.
        shadow.callOnActivityResult(shadow.getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gone/images/7")));
        assertNull(ShadowMediaPickerHelper.selected);

        // A camera that answers with a bare intent, then one that returns after the activity was recreated.
        for (Intent answer : new Intent[] {new Intent(), null}) {
            // The camera launch's provider call overwrites MediaProvider.path with the new photo's
            // path, which the next line fills with an image.
            MediaPickerHelper.takePhoto();
            int code = shadow.getNextStartedActivityForResult().requestCode;
            writeImage(new File(MediaProvider.path), 640, 480, "1");
            // Reset so that a missing report can't be mistaken for the previous round's path.
            ShadowMediaPickerHelper.selected = "none";
            if (answer == null) {
                // The result then reaches the recreated activity, so the pending photo path must
                // survive the recreation.
                shadow = shadowOf(controller.recreate().get());
            }
            shadow.callOnActivityResult(code, Activity.RESULT_OK, answer);
            assertEquals(MediaProvider.path, ShadowMediaPickerHelper.selected);
        }

        MediaPickerHelper.selectPhoto();
        // A cancelled pick with no data reports null to the engine.
        shadow.callOnActivityResult(shadow.getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertNull(ShadowMediaPickerHelper.selected);
    }
}
