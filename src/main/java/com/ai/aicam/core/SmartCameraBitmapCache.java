/*
 * Returns bitmaps for media files at fixed sizes. It looks each one up in a BitmapCache by a key
 * built from the folder, the file name and the size, and decodes and caches it on a miss. Photos
 * are decoded from the file itself; videos go through a full-screen JPEG thumbnail stored in the
 * app cache directory and scaled from there. The same key scheme drives recycling and deletion, so
 * getKey must stay stable for cached entries to be found.
 */
package com.ai.aicam.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.ai.aicam.common.BitmapCache;
import com.ai.aicam.common.BitmapUtils;
import com.ai.aicam.common.DeviceStateHelper;
import com.ai.aicam.common.FileUtils;
import com.ai.aicam.common.UiUtils;

import java.io.File;
import java.util.Locale;

public class SmartCameraBitmapCache
{
	public SmartCameraBitmapCache(Context context)
	{
		_Context = context;
		_BitmapCache = new BitmapCache(_Context);
	}

	// Members
	private static Context _Context;
	private BitmapCache _BitmapCache;

	// Methods
	public void clearMemoryCache()
	{
		_BitmapCache.clearMemoryCache();
	}
	public void clearDiskCacheObject()
	{
		_BitmapCache.clearDiskCacheObject();
	}

	public Bitmap getBitmap(File file, ImageSize size, MediaType mediaType)
	{
		String key = getKey(file,size);
		Bitmap bitmap = _BitmapCache.getBitmap(key);
		CreateBitmapOptions options = getCreateOptions(size);

		try
		{
			if (bitmap == null) // bitmap is not in cache so we must load it
			{
				// A missing file or a null media type leaves bitmap null, so nothing is cached and
				// null is returned. Audio also falls through to null.
				if (file.exists() && mediaType != null)
				{
					switch(mediaType)
					{
						case Photo:
							bitmap = BitmapUtils.createScaledAutoRotatedBitmap(file.getPath(), options.width, options.height, options.scale, options.exactDimensions);
							break;

						case Video:
							// a full screen thumbnail is kept in the cache directory and scaled from there
							File dir = _Context.getCacheDir();
							String fsKey = getKey(file,ImageSize.fullScreen);
							File fsFile = new File(dir,fsKey);
							Bitmap fullScreenBmp=null;
							// An existing thumbnail file is reused, and fullScreenBmp stays null,
							// so the rewrite below is skipped.
							if (fsFile.exists())
							{
								fullScreenBmp=null;
							}else
							{
								fullScreenBmp = BitmapUtils.createVideoThumbnailFullScreen(file.getPath());
								if (fullScreenBmp != null)
								{
									BitmapUtils.saveBitmapAsJpeg(fullScreenBmp, fsFile);
									fullScreenBmp.recycle();
								}
							}
							
							if (fsFile!=null && options!=null)
								bitmap = BitmapUtils.createScaledAutoRotatedBitmap(fsFile.getPath(), options.width, options.height, options.scale, options.exactDimensions);

							// True only on the call that just extracted the thumbnail, since
							// fullScreenBmp keeps its reference after recycle, and only for
							// fullScreen. It rewrites fsFile with the scaled, rotated result.
							if (bitmap!=null && size == ImageSize.fullScreen && fullScreenBmp!=null)
							{
								BitmapUtils.saveBitmapAsJpeg(bitmap, fsFile);
							}
							break;

						default:
							break;
					}
				}

				if (bitmap != null)
				{
					// Only freshly decoded bitmaps reach this point; one returned from the cache
					// is not added again.
					_BitmapCache.addAsync(key, bitmap);
				}
			}
		}catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		return bitmap;			
	}
	/**
	 * Example: base names "My Album" and "IMG_1.2" with SMALLTILE give "myalbumimg_12smalltile".
	 * Because spaces and dots are removed and case is lowered, names that differ only in those map
	 * to the same key. A file without a parent directory throws NullPointerException.
	 */
	public String getKey(File file, ImageSize size)
	{
		String baseFolderName = FileUtils.getBaseFileName(file.getParentFile().getName());
		String baseFileName = FileUtils.getBaseFileName(file.getName());

		String mediaName = baseFolderName + baseFileName + size.toString();
		mediaName = mediaName.replaceAll("\\s+","").replaceAll("\\.", "");
		mediaName = mediaName.toLowerCase(Locale.getDefault());
		return mediaName;
	}
	private static CreateBitmapOptions getCreateOptions(ImageSize size)
	{
		CreateBitmapOptions options = new CreateBitmapOptions();

		// Tiles are squares of 48, 70, 96, 150 or 192 units converted for the current density, and
		// fullScreen uses the device size. All are non-exact with scale 1.
		switch(size)
		{
			case microTile:
				options.width = UiUtils.getDimForCurrentDensity(_Context, 48);
				options.height = UiUtils.getDimForCurrentDensity(_Context, 48);
				options.exactDimensions = false;
				options.scale = 1;
				break;

			case miniTile:
				options.width = UiUtils.getDimForCurrentDensity(_Context, 70);
				options.height = UiUtils.getDimForCurrentDensity(_Context, 70);
				options.exactDimensions = false;
				options.scale = 1;
				break;

			case SMALLTILE:
				options.width = UiUtils.getDimForCurrentDensity(_Context, 96);
				options.height = UiUtils.getDimForCurrentDensity(_Context, 96);
				options.exactDimensions = false;
				options.scale = 1;
				break;

			case MediumTile:
				options.width = UiUtils.getDimForCurrentDensity(_Context, 150);
				options.height = UiUtils.getDimForCurrentDensity(_Context, 150);
				options.exactDimensions = false;
				options.scale = 1;
				break;

			case LargeTile:
				options.width = UiUtils.getDimForCurrentDensity(_Context, 192);
				options.height = UiUtils.getDimForCurrentDensity(_Context, 192);
				options.exactDimensions = false;
				options.scale = 1;
				break;

			case fullScreen:
				options.width = DeviceStateHelper.getDeviceWidth(_Context);
				options.height = DeviceStateHelper.getDeviceHeight(_Context);
				options.exactDimensions = false;
				options.scale = 1;
				break;

			default:
				break;
		}

		return options;
	}
	public void recycle(File file, ImageSize size, Bitmap bitmap)
	{
		// The bitmap is recycled only when the cache reports its key as recyclable, and bitmap
		// must not be null.
		if (_BitmapCache.canRecycle(getKey(file,size)))
		{
			if (!bitmap.isRecycled())
			{
				bitmap.recycle();
			}
		}
	}
	public void deleteFromMemoryCache(File file, ImageSize imageSize)
	{
		_BitmapCache.deleteMemoryCache(getKey(file,imageSize));
	}

	public void delete(File file)
	{
		// Removes the entry for each of the six sizes, so every cached variant of the file goes.
		_BitmapCache.delete(getKey(file,ImageSize.fullScreen));
		_BitmapCache.delete(getKey(file,ImageSize.LargeTile));
		_BitmapCache.delete(getKey(file,ImageSize.MediumTile));
		_BitmapCache.delete(getKey(file,ImageSize.microTile));
		_BitmapCache.delete(getKey(file,ImageSize.miniTile));
		_BitmapCache.delete(getKey(file,ImageSize.SMALLTILE));
	}




}
