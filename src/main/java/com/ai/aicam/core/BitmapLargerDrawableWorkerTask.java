/*
 * Loads a media bitmap of a given size off the UI thread and cross-fades it into an ImageView when
 * done. The view is held weakly so a pending task does not keep it alive, and cancelling clears
 * the view's image. The static fade helpers can also be called directly to swap any drawable with
 * a short transition.
 */
package com.ai.aicam.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.ai.aicam.dal.Media;

import java.lang.ref.WeakReference;

public class BitmapLargerDrawableWorkerTask extends AsyncTask<Integer,Void,Bitmap>
{
	// Members
	public final WeakReference<ImageView> _ImageViewReference;
	public final Media _Media;
	
	private static final String TEST_TAG = "BitmapLargerDrawableWorkerTask";
	private final ImageSize _Size;

	public BitmapLargerDrawableWorkerTask(ImageView imageview, Media media, ImageSize size)
	{
		_ImageViewReference  = new WeakReference<ImageView>(imageview);
		_Media = media;
		_Size = size;
	}
	@Override
	protected Bitmap doInBackground(Integer... params) 
	{
		try {
			Thread.sleep(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Bitmap bmp = _Media.getBitmap(_Size);
		Log.d(TEST_TAG, "Got Bitmap from media");
		return bmp;
	}
	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		if (_ImageViewReference != null && bitmap != null)
		{
			final ImageView imageview = _ImageViewReference.get();
			if (imageview != null)
			{
				// A recycled bitmap can no longer be drawn, so it is skipped.
				if (!bitmap.isRecycled())
					setImageBitmapWithFade(imageview,bitmap);
			}
		}
	}
	public static void setImageBitmapWithFade(ImageView view,Bitmap bmp)
	{
		Resources res = view.getResources();
		BitmapDrawable drawable = new BitmapDrawable(res,bmp);
		setImageDrawableWithFade(view,drawable);
	}	
	
	/**
	 * With an existing drawable, a two-layer TransitionDrawable fades from the old image to the
	 * new one over 100 ms; with none, the new drawable is set directly.
	 */
	public static void setImageDrawableWithFade(ImageView view,Drawable drawable)
	{
		Drawable existingDrawable = view.getDrawable();
		if (existingDrawable != null)
		{
			Drawable[] arrayDrawable = new Drawable[2];
			arrayDrawable[0] = existingDrawable;
			arrayDrawable[1]= drawable;
			TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
			view.setImageDrawable(transitionDrawable);
			Log.d(TEST_TAG, "Bitmap image is set to imageview");
			transitionDrawable.startTransition(100);
		}
		else
		{
			view.setImageDrawable(drawable);
		}			
	
	}
	@Override
	protected void onCancelled(Bitmap bitmap)
	{
		super.onCancelled(bitmap);
	}
	/**
	 * AsyncTask's default onCancelled(Bitmap) calls this method, so either cancellation path
	 * empties the image view.
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		final ImageView imageView = _ImageViewReference.get();
		if (imageView != null)
		{
			imageView.setImageBitmap(null);
		}
	}
}
