/*
 * Instance methods that read the default display's rotation and the resources' configuration
 * orientation from the given Context, then map them onto the Rotation and Orientation enums. The
 * class has no fields, so each call reads the platform afresh.
 */
package com.ai.aicam.common;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Utility class used to get latest cached values for device sensors like
 * orientation, rotation and location
 * 
 */
public class SensorDataCache {

	/**
	 * Returns a Surface.ROTATION_* constant, which getRotation maps onto the enum.
	 */
	public int getRotationSensorValue(Context context) {

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getRotation();
		return rotation;
	}

	public int getOrientationSensorValue(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		return orientation;
	}

	/**
	 * Configuration values other than landscape and portrait fall back to Portrait.
	 */
	public Orientation getOrientation(Context context) {
		Orientation orientationValue = Orientation.Portrait;
		switch (getOrientationSensorValue(context)) {
		case Configuration.ORIENTATION_LANDSCAPE:
			orientationValue = Orientation.Landscape;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			orientationValue = Orientation.Portrait;
			break;
		}
		return orientationValue;
	}

	public Rotation getRotation(Context context) {
		Rotation rotationValue = Rotation.Rotation_0;
		switch (getRotationSensorValue(context)) {
		// Unknown values also fall back to Rotation_0.
		case Surface.ROTATION_0:
			rotationValue = Rotation.Rotation_0;
			break;
		case Surface.ROTATION_90:
			rotationValue = Rotation.Rotation_90;
			break;
		case Surface.ROTATION_180:
			rotationValue = Rotation.Rotation_180;
			break;
		case Surface.ROTATION_270:
			rotationValue = Rotation.Rotation_270;
			break;
		}
		return rotationValue;
	}
}
