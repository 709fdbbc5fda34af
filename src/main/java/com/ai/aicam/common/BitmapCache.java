/*
 * A two-level bitmap cache. The first level is an in-memory LRU sized to a quarter of the heap
 * limit, and the second is a disk LRU in the "smartcamcache" directory. Adds go to memory at once
 * and to disk on a background task. Reads try memory first, then disk, and copy a disk hit into
 * memory. Deletes clear both levels.
 */
package com.ai.aicam.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class BitmapCache
{
	BitmapMemoryCache _BitmapMemoryCache;
	BitmapDiskCache _BitmapDiskCache;
	private int _CacheMemorySize; //in bytes
	private static final String _CacheSubDirName = "smartcamcache";
	private Context _Context;
	private static final String TEST_TAG = "BitmapCache";
	
	public BitmapCache(Context context)
	{
		_Context = context;
		// maxMemory is in bytes. For example, a 256 MB heap limit (268435456) gives a
		// 67108864-byte memory cache.
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		_CacheMemorySize = maxMemory / 4;

		_BitmapMemoryCache = new BitmapMemoryCache(_CacheMemorySize);
		_BitmapDiskCache = new BitmapDiskCache(_Context, _CacheSubDirName);
	}
	public void clearMemoryCache()
	{
		_BitmapMemoryCache.clearCache();
	}
	/**
	 * Flushes the disk journal only; entries stay on disk and in memory.
	 */
	public void clearDiskCacheObject()
	{
		_BitmapDiskCache.clearCacheFromMemory();
	}
	public void addAsync(String key, Bitmap value)
	{
		_BitmapMemoryCache.addBitmapToMemoryCache(key, value);
		_BitmapDiskCache.addAsync(key, value);
	}
	
	public Bitmap getBitmap(String key)
	{
		Bitmap returnValue = null;
		try
		{
			returnValue = _BitmapMemoryCache.getBitmapFromMemCache(key);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// A memory miss or a memory exception falls through to disk. A disk hit is promoted so the
		// next call is a memory hit. Null means not found or failed on both levels.
		if(returnValue == null)
		{
			try
			{
				returnValue = _BitmapDiskCache.getBitmapFromDiskCache(key);
				if(returnValue != null)
				{
					Log.d(TEST_TAG, "Got Bitmap from disk cache");
					_BitmapMemoryCache.addBitmapToMemoryCache(key, returnValue);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			Log.d(TEST_TAG, "Got Bitmap from memory cache");
		}
		return returnValue;
	}
	
	public void delete(String key)
	{
		_BitmapDiskCache.delete(key);
		_BitmapMemoryCache.delete(key);
	}
	
	public void deleteMemoryCache(String key)
	{
		_BitmapMemoryCache.delete(key);
	}
	
	/**
	 * True when memory holds no usable bitmap for the key, including a recycled one, which the
	 * lookup removes. False while the cache still references the bitmap, so recycling it would
	 * break later hits.
	 */
	public boolean canRecycle(String key)
	{
		boolean recycleable = false;
		Bitmap bitmap = _BitmapMemoryCache.getBitmapFromMemCache(key);
		
		if (bitmap == null)
			recycleable = true;
		else
			recycleable = false;	
			

		return recycleable;
	}
}
