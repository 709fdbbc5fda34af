package com.ai.aicam.deviceManager;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin component; DevicePolicy reads the camera policy through it.
 */
public class SystemDeviceAdminReceiver extends DeviceAdminReceiver {
}
