/*
 * Loads a media bitmap of a given size in the background, then shows it center-cropped in an
 * ImageView with a fade-in animation. The view is referenced weakly. When there is no bitmap, the
 * view is gone or the bitmap is recycled, the task only logs or does nothing.
 */
package com.ai.aicam.core;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ai.aicam.R;
import com.ai.aicam.dal.Media;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Integer,Void,Bitmap>
{

	// Members
	private final WeakReference<ImageView> _ImageViewReference;
	private final Media _Media;
	private final ImageSize _Size;
	private static final String TEST_TAG = "BitmapWorkerTask";

	public BitmapWorkerTask(ImageView imageView, Media media, ImageSize size) 
	{
		_ImageViewReference  = new WeakReference<ImageView>(imageView);
		_Media = media;
		_Size = size;
	}
	@Override
	protected Bitmap doInBackground(Integer... params) 
	{
		// A null media yields a null bitmap, which onPostExecute then ignores.
		Bitmap mapBitmap = null;
		if (_Media != null)
		{
			mapBitmap = _Media.getBitmap(_Size);
			Log.d(TEST_TAG, "Got Bitmap from media");
		}


		return mapBitmap;
	}
	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		if (_ImageViewReference != null && bitmap != null)
		{
			final ImageView imageView = _ImageViewReference.get();
            if (imageView != null)
            {
                if (!bitmap.isRecycled())
                {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                    Log.d(TEST_TAG, "Bitmap image is set to imageview");
                    // The animation is loaded with the global context, so
                    // SmartCameraGlobals.setContext must have run first.
                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(SmartCameraGlobals.getContext(), R.anim.fade_in);
                    imageView.startAnimation(myFadeInAnimation);
                }
                else
                {
                    Log.d(TEST_TAG, "Bitmap is recycled.");
                }
            }
            else
            {
                Log.d(TEST_TAG, "Imageview is null");
            }
		}
	}
	/**
	 * The base call also invokes onCancelled(), which adds nothing here, so the image view is left
	 * unchanged.
	 */
	@Override
	protected void onCancelled(Bitmap bitmap)
	{
		super.onCancelled(bitmap);
		Log.d(TEST_TAG, "Task is cancelled.");
	}
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}
}
