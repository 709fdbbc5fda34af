/*
 * Static helpers that read an image's size and EXIF orientation, decode it downsampled and
 * upright, rotate bitmaps, and write JPEGs. createScaledAutoRotatedBitmap chains getDimensions,
 * getRotationForImage and calculateSampleSize, then decodes and applies the rotation through a
 * Matrix. The save paths decode the whole file, rotate it, and overwrite the same file as JPEG at
 * quality 85.
 */
package com.ai.aicam.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils 
{
    public static BitmapInfo getDimensions(String bitmapFile)
    {
        //Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header: no pixels are allocated and decodeFile returns null. On an
        // unreadable file, width and height come back as -1 and the MIME type as null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapFile, options);
        BitmapInfo returnValue = new BitmapInfo();
        returnValue.height = options.outHeight;
        returnValue.width = options.outWidth;
        returnValue.mimeType = options.outMimeType;
        return  returnValue;
    }
    
    /**
     * scale multiplies the sample size found for the desired size. forceExactDimensions crops a
     * desiredWidth×desiredHeight region from the decoded bitmap's top-left corner. createBitmap
     * throws IllegalArgumentException if that region is larger than the decoded bitmap.
     */
    public static Bitmap createScaledAutoRotatedBitmap(String bitmapFile, int desiredWidth, int desiredHeight, int scale, boolean forceExactDimensions)
    {
    	Bitmap returnBitmap = null;
    	BitmapInfo info = getDimensions(bitmapFile);
		float rotation = getRotationForImage(bitmapFile); 
		 
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        
        options.inSampleSize = calculateSampleSize(info, desiredWidth, desiredHeight, scale);
    	options.inPurgeable = true;
    	options.inPreferQualityOverSpeed = false;

    	Bitmap originalBitmap = BitmapFactory.decodeFile(bitmapFile, options);
	    if(originalBitmap != null)
	    { 
	    	Matrix matrix = new Matrix();
	    	if(rotation != 0)
	    	{
	    		matrix.preRotate(rotation);
	    	}
	    	
	    	if(forceExactDimensions == true)
	    	{
	    		// The crop happens before the rotation, so with 90 or 270 degrees the result is
	    		// desiredHeight wide and desiredWidth high.
	    		returnBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, desiredWidth, desiredHeight, matrix, false);
	    	}
	    	else
	    	{
	    		returnBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
	    	}
	    }
	    return returnBitmap;
    }

    public static Bitmap createVideoThumbnailFullScreen(String videoFile)
    {
    	Bitmap fullScreenThumbnail = ThumbnailUtils.createVideoThumbnail(videoFile, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    	return fullScreenThumbnail;
    }
    
    /**
     * Example: a 4000×3000 image with 800×1200 requested. The request is swapped to 1200×800 and
     * the halves are 2000×1500. 1500>800 and 2000>1200 gives 2. Then 750>800 fails, so the result
     * is 2 × scale 1 = 2, a 2000×1500 decode.
     */
    public static int calculateSampleSize(BitmapInfo infoOriginalBitmap, int desiredWidth, int desiredHeight, int scale)
    {
    	// Raw height and width of image
        int _height = infoOriginalBitmap.height;
        int _width = infoOriginalBitmap.width;
        // Turns a portrait request around for a landscape or square image so the bounds compare
        // like with like. A portrait image with a landscape request is not swapped.
        if(_width >= _height && desiredHeight > desiredWidth)
        {
        	int temp = desiredWidth;
        	desiredWidth = desiredHeight;
        	desiredHeight = temp;
        }
        int inSampleSize = 1;
        if(_height > desiredHeight || _width > desiredWidth)
        {
    	    int halfHeight = _height / 2;
    	    int halfWidth = _width / 2;

    	    // Calculate the largest inSampleSize value that is a power of 2 and keeps both
    	    // halved height and width larger than the requested height and width.
    	    while ((halfHeight / inSampleSize) > desiredHeight && (halfWidth / inSampleSize) > desiredWidth) 
    	    {
    	      inSampleSize *= 2;
    	    }
        }
        // Applied even when no reduction was needed. BitmapFactory treats a result of 0 or 1 as no
        // subsampling.
        inSampleSize *= scale;
        return inSampleSize;
    }

    
    
    /**
     * Returns 0 when the file can't be read as EXIF or has no orientation tag.
     */
    public static float getRotationForImage(String bitmapFile)
    {
    	 float returnRotation = 0; 
    	 try 
    	 {
			ExifInterface exif = new ExifInterface(bitmapFile);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			returnRotation = exifOrientationToDegrees(orientation);		
		}
		catch (IOException e) 
		{
		}
		
		return returnRotation;
    }

    /**
     * Mirrored and transposed orientations also map to 0, so they are left uncorrected.
     */
    public static float exifOrientationToDegrees(int exifOrientation) 
    {

    	if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
    	{
    		return 90;
    	}
    	else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
    	{
    		return 180;
    	}
    	else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
    	{
    		return 270;
    	}
    	else
    	{
    		return 0;
    	}

    }   
    /**
     * Exact float comparison: only 90, 180 and 270 map to a rotation; any other angle gives
     * ORIENTATION_UNDEFINED.
     */
    public static int degreeToExifOrientation(float degree) 
    {

    	if(degree == 90)
    	{
    		return ExifInterface.ORIENTATION_ROTATE_90;
    	}
    	else if(degree == 180)
    	{
    		return ExifInterface.ORIENTATION_ROTATE_180;
    	}
    	else if(degree == 270)
    	{
    		return ExifInterface.ORIENTATION_ROTATE_270;
    	}
    	else
    	{
    		return ExifInterface.ORIENTATION_UNDEFINED;
    	}

    }   
    
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, File file)
    {
    	boolean returnValue = true;
		// Try-with-resources closes the stream even when writing throws. compress's result isn't
		// checked, so true means only that no I/O exception occurred.
		try (OutputStream fOut = new FileOutputStream(file)) {
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
	        fOut.flush();
		}
		catch (FileNotFoundException e) 
		{
			returnValue = false;
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			returnValue = false;
			e.printStackTrace();
		}
		return returnValue;
    }   
    
    public static Bitmap autoRotateImage(String filePath)
    {
        //Decode image
        float rotation = getRotationForImage(filePath);
        Bitmap bitmap = rotateImage(filePath, rotation);
        return bitmap;
    }

    public static Bitmap rotateImage(String filePath, float rotation)
    {
        //Decode image
        Bitmap bitmap = null;
        Bitmap returnValue = null;
        try
        {
        	// An OutOfMemoryError on a large image is swallowed, and the method returns null.
        	bitmap = BitmapFactory.decodeFile(filePath);
        }
        catch(OutOfMemoryError ex)
        {
        }
        if(bitmap != null)
        {        
        	returnValue = rotateImage(bitmap, rotation);
        }
        return returnValue;
    }
    
    public static void rotateAndSaveImage(String filePath, float rotation)
    {
        //Decode image
        Bitmap bitmap = null;
        Bitmap returnValue = null;
        
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        try
        {
        	bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        catch(OutOfMemoryError ex)
        {
        }
        if(bitmap == null)
        {
        	return;
        }
        returnValue = rotateImage(bitmap, rotation);
        
        // With no rotation createBitmap hands back the same bitmap, which is saved before recycling.
        if(returnValue != bitmap)
        	bitmap.recycle();
        saveBitmapAsJpeg(returnValue, new File(filePath));
        
        // The rotated bitmap is recycled after saving, so this method returns nothing for display.
        returnValue.recycle();
    }
    
    public static Bitmap rotateImage(Bitmap inputBitmap, float rotation)
    {
        Bitmap rotatedBitmap = null;
        if(inputBitmap != null)
        {          
    	    Matrix matrix = new Matrix();
    	    if(rotation != 0)
    	    {
    		    matrix.preRotate(rotation);
    	    }
    	    // Filtering smooths the rotated pixels. With no rotation, createBitmap may return
    	    // inputBitmap itself, so callers must check before recycling the input.
    	    rotatedBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, true);
        }
       return rotatedBitmap;
    }
    
    /**
     * Overwrites the file in place as JPEG at quality 85, even when it is already upright.
     * compress writes no EXIF orientation, so a second call doesn't rotate again, but each call
     * re-encodes the image.
     */
    public static void autoRotateImageAndSave(String filePath)
    {
        //Decode image
        Bitmap bitmap = autoRotateImage(filePath);
        // An undecodable file is left as it is rather than truncated.
        if(bitmap != null)
        	saveBitmapAsJpeg(bitmap, new File(filePath));
    }
}
