/*
 * Checks DeviceStateHelper.hasCamera against each way the camera can be off: the admin's
 * camera-disabled policy, the admin being inactive, and the camera feature missing. While the
 * policy is set, a started ViewFinderActivity shows the ErrorNoCameras string in its error text.
 * Each step restores the previous condition before the next, so only one cause is in force at a
 * time.
 */
package com.ai.aicam.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.common.DeviceStateHelper;
import com.ai.aicam.deviceManager.SystemDeviceAdminReceiver;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePolicyTest {

	@Test
	public void cameraCountsOnlyWithTheFeatureAndAPolicyThatAllowsIt() {
		Device.prepare();
		Context app = Device.app();
		DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, SystemDeviceAdminReceiver.class);
		assertTrue(DeviceStateHelper.hasCamera(app));

		// Device.prepare made this admin active, so setting the policy through it takes effect.
		policy.setCameraDisabled(admin, true);
		assertFalse(DeviceStateHelper.hasCamera(app));
		ViewFinderActivity activity = Robolectric.buildActivity(ViewFinderActivity.class).setup().get();
		assertEquals(activity.getString(R.string.ErrorNoCameras),
				((TextView) activity.findViewById(R.id.errorMessageText)).getText().toString());

		policy.setCameraDisabled(admin, false);
		assertTrue(DeviceStateHelper.hasCamera(app));
		// the policy can't be read without the app's device admin being active
		policy.removeActiveAdmin(admin);
		assertFalse(DeviceStateHelper.hasCamera(app));
		// The admin is made active again, so that the missing feature alone turns the result
		// false.
		shadowOf(policy).setActiveAdmin(admin);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		assertFalse(DeviceStateHelper.hasCamera(app));
	}
}
