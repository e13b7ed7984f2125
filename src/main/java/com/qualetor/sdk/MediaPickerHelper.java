/*
 * Receives the path of an image picked or photographed through the activity, fits it within 2048
 * pixels on its longer side, turns it upright from its EXIF orientation and passes the resulting
 * path to native code through didSelectImage. The constructor stores the activity in a static
 * field that takePhoto and selectPhoto use, so an instance must be created before either is
 * called. When no scaling or rotation is needed, the original path is passed through unchanged;
 * otherwise a JPEG copy is written under the external storage Thumbnails folder.
 */
package com.qualetor.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaPickerHelper {
	private static QualetorActivity mActivity = null;
	/**
	 * Implemented in native code; receives the final image path, or null when the pick was
	 * cancelled.
	 */
	private static native void didSelectImage(String imagePath);

    public MediaPickerHelper(QualetorActivity activity) {
    		mActivity = activity;
    }

    // Scales and rotates the picked image if needed, saves it and hands its path to native code
  public static  void didSelectImageCallback(String path)
	{
	    	   // A cancelled pick has no image to process.
	    	   if (path == null) {
	    		   didSelectImage(null);
	    		   return;
	    	   }
	    	   BitmapFactory.Options option=new BitmapFactory.Options();
	           // The image is decoded at full size, and the same options object then supplies its
	           // original width and height for the size check.
	           Bitmap bitmapPixel = BitmapFactory.decodeFile(path,option);
	           int imageHeight = option.outHeight;
	           int imageWidth = option.outWidth;
	           Bitmap newPhoto;
	           boolean reencode = true;
	           float scale = 1;
	           int height;
	           int width;
	           int maxSide = 2048;
	           
	           // scale shrinks the longer side to maxSide and stays 1 for smaller images; for
	           // example, a 4000 by 3000 image gets 2048 / 4000 = 0.512, while 1600 by 1200 keeps
	           // 1.
	           if(imageWidth >imageHeight) {
	           	if (imageWidth > maxSide) {
	           		scale = (float)maxSide/imageWidth;
	           	}
	           	width = imageWidth > maxSide ? maxSide : imageWidth;
	           	height = width * imageHeight / imageWidth;
	           	
	           }else{
	           	if (imageHeight > maxSide) {
	           		scale = (float)maxSide/imageHeight;
	           	}
	           	height = imageHeight > maxSide ? maxSide : imageHeight;
	           	width = height * imageWidth / imageHeight;
	           }
	           try {
	            	ExifInterface ei = new ExifInterface(path);
	            	 Log.d("EXIF value", String.valueOf(ei.getAttribute(ExifInterface.TAG_ORIENTATION)));
	            	 // Orientation values 6, 8 and 3 rotate the bitmap by 90, 270 and 180 degrees,
	            	 // applying the scale in the same pass.
	            	 if("6".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))){
	            		 newPhoto = rotate(bitmapPixel, 90, scale);
	            	 }
	            	 else if("8".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))){
	            		 newPhoto = rotate(bitmapPixel, 270, scale);
	            	 }
	            	 else if("3".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))){
	            		 newPhoto = rotate(bitmapPixel, 180, scale);
	            	 }
	            	 else
	            	 {
	            		 // Any other or missing orientation only scales; an image that needs
	            		 // neither keeps its bitmap and original path and skips the re-encode.
	            		 if (scale != 1) {
	            			 newPhoto = rotate(bitmapPixel, 0, scale);	 
	            		}
	            		 else {
	            			 newPhoto = bitmapPixel;
	            			 reencode = false;
						}
	            	 }
	      		} catch (IOException e) {
	      			// If reading EXIF fails, reencode stays true, so the unrotated original is still
	      			// re-encoded to a new file.
	      			newPhoto = bitmapPixel;
	      			e.printStackTrace();
	      		}
	           
	           
	           if (reencode) {
	           
	        	   String filePath = Environment.getExternalStorageDirectory().toString() + "/Thumbnails";
        	       // A millisecond timestamp keeps each saved copy's name distinct, and path is
        	       // replaced only after the JPEG is fully written and closed, so a failed write
        	       // still hands native code the original path.
        	       File file = new File(filePath, String.valueOf(System.currentTimeMillis()) + "newImage" + ".jpg");
        	       FileOutputStream out = null;
        	       File createDir= new File(filePath);
        	       
        	        createDir.mkdirs();
        	        try {
        	            out = new FileOutputStream(file);
        	            newPhoto.compress(Bitmap.CompressFormat.JPEG, 98, out);
        	            out.flush();
        	            out.close();
        	            path = file.toString();
        	       } catch (Exception e) {
        	            e.printStackTrace();
        	       }
        	       finally{
        	    	   try{
        	    		   if (out != null) {
        	    			    out.close();
        	    			}
        	    		}
        	    		catch (IOException e)
        	    		{
        	    		    e.printStackTrace();
        	    		}
        	       }
	           }
	           
	           didSelectImage(path);
	}

	/**
	 * Rotates and then scales in one createBitmap call with filtering; for example, a 4000 by 3000
	 * bitmap rotated 90 degrees at scale 0.512 becomes 1536 by 2048.
	 */
	public static Bitmap rotate(Bitmap src, int degree, float scale) {
	 
		int width = src.getWidth();
		int height = src.getHeight();
	 
		// create a matrix object
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		matrix.postScale(scale, scale);
	 
		// create a new bitmap from the original using the matrix to transform the result
		Bitmap dst = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
	 
		return dst;
	}
  
    public static void takePhoto(){   
		mActivity.takePhoto(); 
	}

    public static void selectPhoto(){
    	mActivity.selectPhoto();
    }

}
