/*
 * Keeps, for the whole app, what components need to bind to FileObserverService: the bind intent,
 * one ServiceConnection, the service once connected, and a bound flag. onCreate builds the intent
 * and the connection. The connection's callbacks fill in the service reference and set or clear
 * the flag. Nothing here binds or unbinds; callers must pass this same intent and connection to
 * bindService and unbindService.
 */
package com.ai.aicam.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ai.aicam.photoviewer.FileObserverService;

public class AiApplication extends Application{

	private static final String TAG = "AiApplication";
	/**
	 * Null until onCreate builds it.
	 */
	private Intent fileObserverServiceIntent = null;
	private ServiceConnection fileObserverServiceConnection;
	private FileObserverService fileObserverService;
	/**
	 * True from onServiceConnected, false from onServiceDisconnected. Android calls
	 * onServiceDisconnected only when a connection is lost, not on a normal unbind, so callers who
	 * unbind reset the flag through setServiceBound.
	 */
	private boolean isServiceBound = false;
	
	public ServiceConnection getFileObserverServiceConnection() {
		return fileObserverServiceConnection;
	}

	public void setFileObserverServiceConnection(ServiceConnection fileObserverServiceConnection) {
		this.fileObserverServiceConnection = fileObserverServiceConnection;
	}

	public Intent getFileObserverServiceIntent() {
		return fileObserverServiceIntent;
	}
	
	public void setFileObserverServiceIntent(Intent fileObserverServiceIntent) {
		this.fileObserverServiceIntent = fileObserverServiceIntent;
	}
	
	/**
	 * Null until the first onServiceConnected. After a disconnect it still returns the last
	 * instance.
	 */
	public FileObserverService getFileSystemObserverService() {
		return fileObserverService;
	}

	public void setFileObserverService(FileObserverService fileObserverService) {
		this.fileObserverService = fileObserverService;
	}

	public boolean isServiceBound() {
		return isServiceBound;
	}
	
	public void setServiceBound(boolean isServiceBound) {
		this.isServiceBound = isServiceBound;
	}
	
	public void onCreate()
	{
		fileObserverServiceIntent = new Intent(this, FileObserverService.class);
		
		// Built once per process. Unbinding needs this very instance, so callers must not make
		// their own connection for the same binding.
		fileObserverServiceConnection = new ServiceConnection() 
		{

			@Override
		    public void onServiceConnected(ComponentName className,IBinder service) 
		    {
				Log.d(TAG, "service connected");
		        // The cast requires the service's onBind to return a FileSystemServiceBinder; any
		        // other binder throws ClassCastException here.
		        FileObserverService.FileSystemServiceBinder observerBinder = (FileObserverService.FileSystemServiceBinder) service;
		        //get service
		        fileObserverService = observerBinder.getService();
		        isServiceBound  = true;
		    }

			@Override
		    public void onServiceDisconnected(ComponentName className) 
			{
				Log.d(TAG, "service disconnected");
		        isServiceBound = false;
		        // Calls startObservers on the instance from the last connection, which stays
		        // referenced after the flag is cleared.
		        fileObserverService.startObservers();
		    	
		        Toast.makeText(getApplicationContext(), "disconnected", Toast.LENGTH_SHORT).show();
		    }
		};
	     super.onCreate();
	}
	
	public void onTerminate() 
	{
		super.onTerminate();
	}
}
