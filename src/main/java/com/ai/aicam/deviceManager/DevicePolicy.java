/*
 * Reports whether device policy leaves the camera enabled for this app's admin receiver component,
 * using a policy manager fetched once at construction.
 */
package com.ai.aicam.deviceManager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class DevicePolicy {
	Context _context;
	DevicePolicyManager _devicePolicyMgr;
	ComponentName _deviceComponent;

	public DevicePolicy(Context context) {
		_context = context;
		_devicePolicyMgr = (DevicePolicyManager) _context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public boolean isCameraEnabled() {
		// Starts as false, so any exception thrown by the policy query reports the camera as
		// disabled.
		boolean isEnabled = false;
		try {
			_deviceComponent = 
					new ComponentName(_context,SystemDeviceAdminReceiver.class);
			boolean disabled = 
					_devicePolicyMgr.getCameraDisabled(_deviceComponent);
			if (!disabled) {
				isEnabled = true;
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return isEnabled;
	}
}
