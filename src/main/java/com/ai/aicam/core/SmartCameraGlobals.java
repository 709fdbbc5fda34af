/*
 * Holds process-wide static settings shared across the app: context, capture mode, camera type,
 * surface resolution limits, the bitmap cache, sensor data and tile sizes. Fields without defaults
 * stay null until their setter runs, so setup code must set the context and the bitmap cache
 * before readers such as BitmapWorkerTask use them.
 */
package com.ai.aicam.core;

import android.content.Context;

import com.ai.aicam.common.CameraType;
import com.ai.aicam.common.CaptureMode;
import com.ai.aicam.common.Resolution;
import com.ai.aicam.common.SensorDataCache;

public class SmartCameraGlobals
{
	// Fields
	private static Context context;
	/**
	 * Defaults are Photo capture with the back camera until the setters change them.
	 */
	private static CaptureMode captureMode = CaptureMode.Photo;
	private static CameraType cameraType = CameraType.Back;
	/**
	 * Both resolution limits are null until set, so callers must handle a missing limit.
	 */
	private static Resolution maxSurfaceResolutionPortrait;
	private static Resolution maxSurfaceResolutionLandscape;
	private static SmartCameraBitmapCache _BitmapCache;

	/**
	 * Starts with a new instance and can be replaced as a whole through setSensorData.
	 */
	public static SensorDataCache mSensorData = new SensorDataCache();

	// Tile sizes
	public static ImageSize sizeOfAlbumTiles = ImageSize.MediumTile;
	public static ImageSize sizeOfPhotoGridTiles = ImageSize.SMALLTILE;

	public static SensorDataCache getSensorData()
	{
		return mSensorData;
	}
	public static void setSensorData(SensorDataCache sensorData)
	{
		mSensorData = sensorData;
	}

	/**
	 * Maps the back camera to id 0 and any other camera type to 1.
	 */
	public static int getCamId()
	{
		return cameraType == CameraType.Back ? 0 : 1;
	}

	public static Context getContext()
	{
		return context;
	}
	public static void setContext(Context newContext)
	{
		context = newContext;
	}

	public static CaptureMode getCaptureMode()
	{
		return captureMode;
	}
	public static void setCaptureMode(CaptureMode captureMode)
	{
		SmartCameraGlobals.captureMode = captureMode;
	}

	public static CameraType getCameraType()
	{
		return cameraType;
	}
	public static void setCameraType(CameraType camType)
	{
		SmartCameraGlobals.cameraType = camType;
	}

	public static Resolution getMaxSurfaceResolutionPortrait()
	{
		return maxSurfaceResolutionPortrait;
	}
	public static void setMaxSurfaceResolutionPortrait(Resolution maxSurfaceResolutionPortrait)
	{
		SmartCameraGlobals.maxSurfaceResolutionPortrait = maxSurfaceResolutionPortrait;
	}

	public static Resolution getMaxSurfaceResolutionLandscape()
	{
		return maxSurfaceResolutionLandscape;
	}
	public static void setMaxSurfaceResolutionLandscape(Resolution maxSurfaceResolutionLandscape)
	{
		SmartCameraGlobals.maxSurfaceResolutionLandscape = maxSurfaceResolutionLandscape;
	}
	public static SmartCameraBitmapCache getBitmapCache()
	{
		return _BitmapCache;
	}
	public static void setBitmapCache(SmartCameraBitmapCache bitmapCache)
	{
		_BitmapCache = bitmapCache;
	}
}
