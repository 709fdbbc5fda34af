/*
 * Checks that the capture-mode, switch-camera and flash buttons keep the core's state, their icons
 * and the camera's parameters in step. Icons are compared by the drawable resource each background
 * was created from, and flash is read back from the last opened camera. Photo flash cycles Auto,
 * On, Off; video flash toggles Off and On, applied as torch; the front camera hides flash. Later
 * launches cover a back camera listing no flash modes and a device with one camera and no flash.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.common.CameraType;
import com.ai.aicam.common.CaptureMode;
import com.ai.aicam.common.FlashMode;
import com.ai.aicam.core.SmartCameraCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SwitchModesTest {

	/**
	 * Reads which drawable resource the background was created from, so icons are compared by id
	 * rather than by image.
	 */
	private static int icon(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Opens the last opened camera id again to read its flash parameter after each click.
	 */
	private static String flashParameter() {
		return Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getFlashMode();
	}

	@Test
	public void modeCameraAndFlashControlsFollowTheCore() {
		Device.prepare();
		ViewFinderActivity activity = Device.launchViewFinder().get();
		SmartCameraCore core = Device.showPreview(activity);
		View mode = activity.findViewById(R.id.btn_capture_mode);
		View camera = activity.findViewById(R.id.btn_switch_camera);
		View flash = activity.findViewById(R.id.btn_flash);
		View timer = activity.findViewById(R.id.timertv);
		assertEquals(R.drawable.video, icon(mode));
		assertEquals(R.drawable.frontcamera, icon(camera));

		// photo flash: Auto -> On -> Off -> Auto
		assertEquals(R.drawable.flashauto, icon(flash));
		// Each photo click moves one step: Auto to On to Off and back to Auto, with the camera
		// parameter matching.
		flash.performClick();
		assertEquals(R.drawable.flashon, icon(flash));
		assertEquals(Camera.Parameters.FLASH_MODE_ON, flashParameter());
		flash.performClick();
		assertEquals(R.drawable.flashoff, icon(flash));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashParameter());
		flash.performClick();
		assertEquals(R.drawable.flashauto, icon(flash));
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, flashParameter());

		// Video mode changes the mode icon to videotoggle and shows the timer.
		mode.performClick();
		assertEquals(CaptureMode.Video, core.getCameraState().getCaptureMode());
		assertEquals(R.drawable.videotoggle, icon(mode));
		assertEquals(View.VISIBLE, timer.getVisibility());
		// video flash: Off <-> On, applied as torch
		flash.performClick();
		flash.performClick();
		assertEquals(R.drawable.flashoff, icon(flash));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashParameter());
		flash.performClick();
		assertEquals(R.drawable.flashon, icon(flash));
		// In video mode On is set as FLASH_MODE_TORCH, not FLASH_MODE_ON.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashParameter());
		flash.performClick();
		assertEquals(R.drawable.flashoff, icon(flash));

		// The front camera is camera id 1; switching to it hides the flash control.
		camera.performClick();
		assertEquals(CameraType.Front, core.getCameraState().getCameraType());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(R.drawable.frontcameratoggle, icon(camera));
		assertEquals(View.GONE, flash.getVisibility());
		// Leaving video mode on the front camera restores the video icon and hides the timer.
		mode.performClick();
		assertEquals(CaptureMode.Photo, core.getCameraState().getCaptureMode());
		assertEquals(R.drawable.video, icon(mode));
		assertEquals(View.GONE, timer.getVisibility());

		// a camera that lists no flash modes keeps its mode when the flash control is tapped
		Camera back = Camera.open(0);
		back.getParameters().remove("flash-mode-values");
		back.release();
		ViewFinderActivity noModes = Device.launchViewFinder().get();
		SmartCameraCore noModesCore = Device.showPreview(noModes);
		noModes.findViewById(R.id.btn_flash).performClick();
		assertEquals(FlashMode.None, noModesCore.getCameraState().getFlashMode());

		// one camera and no flash: neither control is offered
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		ViewFinderActivity plain = Device.launchViewFinder().get();
		assertEquals(View.GONE, plain.findViewById(R.id.btn_switch_camera).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.switchCameraText).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.btn_flash).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.flashText).getVisibility());
	}
}
