/*
 * Stores bitmaps as JPEG entries in a DiskLruCache under a cache directory. The constructor starts
 * a background task to open the cache. Readers block on mDiskCacheLock until that task clears
 * _IsDiskCacheStarting and calls notifyAll. Writes run as pool tasks that take the same lock, so
 * an edit never overlaps a read. Reads return null on a miss, an error, or a cache that failed to
 * open.
 */
package com.ai.aicam.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDiskCache 
{
    private DiskLruCache _DiskLruCache;
    /**
     * Guards _DiskLruCache and _IsDiskCacheStarting, and is the monitor for the wait/notifyAll
     * handshake with InitDiskCacheTask.
     */
    private final Object  mDiskCacheLock = new Object();
    /**
     * Starts true so readers wait. The init task clears it even when opening fails; _DiskLruCache
     * then stays null and reads return null instead of waiting forever.
     */
    private boolean _IsDiskCacheStarting = true;
    /**
     * 50 * 1024 * 1024 = 52428800 bytes. Past this, DiskLruCache evicts the least recently used
     * entries.
     */
    private static int _CacheSize =  50 * 1024 * 1024; // 50MB
    private static final int IO_BUFFER_SIZE = 4096;
    private Context _Context;

	public BitmapDiskCache(Context context, String cacheSubDir)
	{
		_Context = context;
		// Initialize disk cache on background thread
		File cacheDir = getDiskCacheDir(_Context, cacheSubDir);
		// On the pool executor, so the open doesn't wait in the serial AsyncTask queue behind
		// other tasks.
		new InitDiskCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cacheDir);		

	}
	
	/**
	 * Only flushes the journal; no entries are removed and the cache stays open.
	 */
	public void clearCacheFromMemory()
	{
		try
		{
			if(_DiskLruCache != null)
			{
				_DiskLruCache.flush();
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void addAsync(String key, Bitmap value)
	{
		// An empty key or a null bitmap is ignored. A null key throws NullPointerException here,
		// before any task starts.
		if(key.isEmpty() == false && value != null)
		{
			// AsyncTask takes a single parameter type, so the key and the bitmap travel together
			// in one object.
			CacheKeyValueSet data = new CacheKeyValueSet();
			data.key = key;
			data.value = value;
			new AddToCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);		
		}
	}
	/**
	 * Runs on a pool thread. It takes the lock but doesn't wait for initialization. If the cache
	 * isn't open, the call on null throws, the catch below swallows it, and nothing is written.
	 */
	private void addBitmapToCache(String key, Bitmap bitmap)
	{
	    synchronized (mDiskCacheLock) 
	    {
	    	DiskLruCache.Editor editor = null;
	
	        try 
	        {
	            editor = _DiskLruCache.edit(key);
	            // DiskLruCache returns null while another edit of the same key is open; this
	            // bitmap is then dropped.
	            if (editor == null) 
	            {
	                return;
	            }
	
	            // Commit only after a successful encode. Abort discards the partly written file,
	            // so readers never get a truncated entry.
	            if(writeBitmapToFile(bitmap, editor)) 
	            {
	                _DiskLruCache.flush();
	                editor.commit();
	            } 
	            else 
	            {
	                editor.abort();
	            }
	        } 
	        catch (Exception e) 
	        {
	            try 
	            {
	                if (editor != null) 
	                {
	                    editor.abort();
	                }
	            } 
	            catch (IOException ignored) 
	            {
	            }
	        }		
	    }
	}
	
    private boolean writeBitmapToFile( Bitmap bitmap, DiskLruCache.Editor editor ) throws IOException, FileNotFoundException
    {
        BufferedOutputStream out = null;
        try 
        {
            // Value index 0 is the only one, since the cache is opened with one value per entry.
            out = new BufferedOutputStream( editor.newOutputStream(0), IO_BUFFER_SIZE );
            // Every entry is JPEG at quality 50, whatever the source format, so alpha is lost.
            // compress returns false when encoding fails, which leads to abort.
            return bitmap.compress( Bitmap.CompressFormat.JPEG, 50, out );
        } 
        finally 
        {
            if ( out != null )
                out.close();
        }
    } 
    
    public Bitmap getBitmapFromDiskCache(String key) 
    {
    	Bitmap bitmap = null;
        synchronized (mDiskCacheLock) 
        {
            // Wait while disk cache is started from background thread
            while (_IsDiskCacheStarting) 
            {
                try 
                {
                	mDiskCacheLock.wait();
                } 
                catch (InterruptedException e) 
                {
                }
            }
            if (_DiskLruCache != null) 
            {
                try 
                {
                	DiskLruCache.Snapshot snapshot = _DiskLruCache.get(key);
                    if (snapshot != null) 
                    {
                        final InputStream inputStream = snapshot.getInputStream(0);
                        // Returns null when the stored bytes don't decode; the caller sees this as
                        // a miss.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        snapshot.close();
                    }
                } 
	             catch (IOException e) 
	             {
	            	 e.printStackTrace();
	             }
            
	             catch (Exception ex) 
	             {
	            	 ex.printStackTrace();
	             }
            }
            return bitmap;
        }
    }
    
    /**
     * Like getBitmapFromDiskCache, but hands back the raw JPEG stream of value 0. The snapshot
     * isn't closed here, so the stream stays readable after return.
     */
    public InputStream getBitmapStreamFromDiskCache(String key) 
    {
    	InputStream inputStream = null;
        synchronized (mDiskCacheLock) 
        {
            // Wait while disk cache is started from background thread
            while (_IsDiskCacheStarting) 
            {
                try 
                {
                	mDiskCacheLock.wait();
                } 
                catch (InterruptedException e) 
                {
                }
            }
            if (_DiskLruCache != null) 
            {
                try 
                {
                	DiskLruCache.Snapshot snapshot = _DiskLruCache.get(key);
                    if (snapshot != null) 
                    {
                        inputStream = snapshot.getInputStream(0);
                    }
                } 
	             catch (IOException e) 
	             {
	            	 e.printStackTrace();
	             }
            
	             catch (Exception ex) 
	             {
	            	 ex.printStackTrace();
	             }
            }
            return inputStream;
        }
    }    
    
    /**
     * Runs once, from the constructor. It holds the lock for the whole open, so any reader that
     * reaches the lock first waits on the flag.
     */
    class InitDiskCacheTask extends AsyncTask<File, Void, Void> 
    {
        @Override
        protected Void doInBackground(File... params) 
        {
            synchronized (mDiskCacheLock) 
            {
                File cacheDir = params[0];
                try 
                {
                	// An existing journal in the directory is reused. A different app version
                	// argument makes DiskLruCache discard the existing entries.
                	_DiskLruCache = DiskLruCache.open(cacheDir, 1, 1, _CacheSize); //appVersion is 1 and value per entry is 1;
                } 
	             catch (Exception e) 
	             {
	            	 e.printStackTrace();
	             }
                _IsDiskCacheStarting = false; // Finished initialization
                mDiskCacheLock.notifyAll(); // Wake any waiting threads
                return null;
            }
         }
     }
    
    private class AddToCacheTask extends AsyncTask<CacheKeyValueSet, Void, Void> 
    {
        @Override
        protected Void doInBackground(CacheKeyValueSet... params) 
        {
        	CacheKeyValueSet newData = params[0];
        	// Checked again on the worker thread before writing.
        	if(newData != null && newData.key.isEmpty() == false && newData.value != null)
        	{
        		addBitmapToCache(newData.key, newData.value);
        	}
            return null;
         }
     }    
    
    private class CacheKeyValueSet
    {
    	String key;
    	Bitmap value;
    }
    
    private static File getDiskCacheDir(Context context, String uniqueName) 
    {
        // Uses the external cache directory when storage is mounted or not removable, otherwise
        // the internal one.
        // getExternalCacheDir is null when that storage can't be used, and the internal one serves.
        final File externalCacheDir = context.getExternalCacheDir();
        final String cachePath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && externalCacheDir != null ? 
        							externalCacheDir.getPath() : context.getCacheDir().getPath();

        // For example, the external cache path plus "/smartcamcache" when external storage
        // qualifies.
        return new File(cachePath + File.separator + uniqueName);
    }
    
	/**
	 * Takes no lock and doesn't wait for initialization. Before the cache opens it removes
	 * nothing.
	 */
	public void delete(String key)
	{
		try
		{
			if(_DiskLruCache != null)
			{
				_DiskLruCache.remove(key);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}    
}
