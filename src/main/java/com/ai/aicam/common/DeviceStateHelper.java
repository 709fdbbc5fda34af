/*
 * Static helpers that read device state from Android: whether external storage is mounted or
 * writable, the configuration orientation and display rotation mapped onto the Orientation and
 * Rotation enums, camera, flash and autofocus features, the focus modes an open Camera supports,
 * and the screen size in pixels. Nothing is cached, so each call reads fresh values from the
 * Context or Camera passed in. getDeviceAspectRatioForCurrentOrientation combines the size and
 * orientation helpers.
 */
package com.ai.aicam.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ai.aicam.deviceManager.DevicePolicy;

import java.util.List;

public class DeviceStateHelper {

	/**
	 * True when storage is mounted either read-write or read-only; any other state gives false.
	 */
	@SuppressLint("NewApi")
	public static  boolean isExternalStorageDirectoryAvailable()
	{
		boolean mExternalStorageAvailable = false;
	
		String state = android.os.Environment.getExternalStorageState();
	
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = true;
		} else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}
	
	/**
	 * True only for a read-write mount, so a read-only mount gives false here but true in
	 * isExternalStorageDirectoryAvailable.
	 */
	@SuppressLint("NewApi")	
	public static  boolean isExternalStorageDirectoryWritable()
	{
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;		
	}
	
	
	/**
	 * Returns the raw Configuration orientation constant of the current resources; getOrientation
	 * maps it onto the enum.
	 */
	public static int getSensorOrientation(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		return orientation;
	}

	/**
	 * Returns a Surface.ROTATION_* constant for the default display; getRotation maps it onto the
	 * enum.
	 */
	public static int getSensorRotation(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getRotation();
		return rotation;
	}

	/**
	 * Configuration values other than landscape and portrait, such as undefined, keep the Portrait
	 * default.
	 */
	public static Orientation getOrientation(Context context) {
		Orientation orientation = Orientation.Portrait;
		switch (getSensorOrientation(context)) {
		case Configuration.ORIENTATION_LANDSCAPE:
			orientation = Orientation.Landscape;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			orientation = Orientation.Portrait;
			break;
		}
		return orientation;
	}

	public static Rotation getRotation(Context context) {
		Rotation rotation = Rotation.Rotation_0;
		switch (getSensorRotation(context)) {
		// An unexpected value also falls back to Rotation_0.
		case Surface.ROTATION_0:
			rotation = Rotation.Rotation_0;
			break;
		case Surface.ROTATION_90:
			rotation = Rotation.Rotation_90;
			break;
		case Surface.ROTATION_180:
			rotation = Rotation.Rotation_180;
			break;
		case Surface.ROTATION_270:
			rotation = Rotation.Rotation_270;
			break;
		}
		return rotation;
	}

	/**
	 * The system camera feature and DevicePolicy must both allow the camera; DevicePolicy is built
	 * only when the feature exists, so a device without a camera returns false without consulting
	 * it.
	 */
	public static boolean hasCamera(Context context) {
		boolean hasCamera = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);

		if (hasCamera) {
			DevicePolicy devicePolicy = new DevicePolicy(context);
			if (!devicePolicy.isCameraEnabled()) {
				return false;
			}
		}

		return hasCamera;
	}

	public static boolean hasFlash(Context context) {
		boolean hasFlash = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		return hasFlash;
	}

	public static boolean isAutoFocusSupported(Context context) {
		boolean isAutoFocusSupported = context.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		return isAutoFocusSupported;
	}

	/**
	 * The camera must already be open, because its parameters are read; the enum is mapped to the
	 * matching Camera.Parameters focus-mode string and looked up in the modes the camera reports.
	 */
	public static boolean isFocusModeSupported(Camera mCamera, FocusMode focusMode) {
		Camera.Parameters params = mCamera.getParameters();
		List<String> supportedFocusModes = params.getSupportedFocusModes();
		String searchString = "";
		switch (focusMode) {
		case Auto:
			searchString = Camera.Parameters.FOCUS_MODE_AUTO;
			break;
			
		case Macro:
			searchString = Camera.Parameters.FOCUS_MODE_MACRO;
			break;

		case ContinuousPhoto:
			searchString = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			break;
		case ContinuousVideo:
			searchString = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			break;
		default:
			break;
	
				
		}
		return supportedFocusModes.contains(searchString);
	}

	/**
	 * Height comes from the resources' display metrics; getDeviceWidth reads the width from the
	 * same metrics.
	 */
	@SuppressWarnings("deprecation")
	public static int getDeviceHeight(Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int height = displayMetrics.heightPixels;
		return height;
	}

	@SuppressWarnings("deprecation")
	public static int getDeviceWidth(Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		return width;
	}
	
	
	/**
	 * Gives height over width in portrait and width over height in landscape; with metrics 1080
	 * wide and 1920 high in portrait this is 1920 / 1080 ≈ 1.78.
	 */
	public static double getDeviceAspectRatioForCurrentOrientation(Context context) {
		// Widening to double keeps the fraction; int division would turn 1920 / 1080 into 1.
		double width = getDeviceWidth(context);
		double height = getDeviceHeight(context);
		Orientation orientation = getOrientation(context);
		
		double aspectRatio  = width/ height;
		
		switch (orientation) {
		case Portrait:
			aspectRatio = height/width;
			break;
		case Landscape:
			aspectRatio = width/height;
			break;
		default:
			aspectRatio = width/height;
			break;
		}
		
		return aspectRatio;
	}
}
