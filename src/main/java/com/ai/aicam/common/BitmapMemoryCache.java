/*
 * Wraps an LruCache whose limit is a byte budget rather than an entry count. Adding keeps an
 * existing live entry instead of replacing it. Lookups drop recycled bitmaps, so callers get a
 * miss instead of an unusable bitmap.
 */
package com.ai.aicam.common;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class BitmapMemoryCache 
{
	private LruCache<String, Bitmap> _MemoryCache;
	private static final String TEST_TAG = "BitmapMemoryCache";
	 
	public BitmapMemoryCache(int cacheSize)
	{
		

		_MemoryCache = new LruCache<String, Bitmap>(cacheSize)
		{

			@Override
		     protected int sizeOf(String key, Bitmap bitmap) 
		     {
                 // The cache size will be measured in bytes rather than number
                 // of items.
		         int size = bitmap.getByteCount();
		         return size; 		         
		     }
		     
			@Override
		     protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
		     {
		    	 // Eviction and removal only drop the reference; the bitmap isn't recycled here.
		    	 super.entryRemoved(evicted, key, oldValue, newValue);
		     }


		};
		
		
	}
	
	public void clearCache()
	{
		if(_MemoryCache != null)
		{
			_MemoryCache.evictAll();
		}
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// A live entry for the key wins and the new bitmap is not stored. To replace an entry,
		// delete it first.
		Bitmap cachedBitmap =  getBitmapFromMemCache(key);
		if(cachedBitmap == null && bitmap != null)
		{
			try
			{
				_MemoryCache.put(key, bitmap);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
        Log.d(TEST_TAG, "Bitmap is added to memory cache");
	}
	
	public Bitmap getBitmapFromMemCache(String key) 
	{
		Bitmap bitmap = null;
		if(_MemoryCache == null)
		{
			return null;
		}
		bitmap = _MemoryCache.get(key);
		if(bitmap != null)
		{
			// A recycled bitmap can't be drawn. Removing it makes this call and later ones a miss,
			// so the caller reloads.
			if(bitmap.isRecycled())
			{
				delete(key);
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	public void delete(String key)
	{
		_MemoryCache.remove(key);
	}	

}
