/*
 * Checks what showing the preview surface does to the camera. The core reaches ReadyToCapture,
 * with zoom and flash state read from the camera. The opened camera's parameters get auto flash
 * and focus, plus the chosen picture and preview sizes. The surface is then laid out to the full
 * display size.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.common.FlashMode;
import com.ai.aicam.core.SmartCameraCore;
import com.ai.aicam.core.SmartCameraCore.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	@Test
	public void surfaceCallbacksOpenAndConfigureTheCamera() {
		Device.prepare();
		ViewFinderActivity activity = Device.launchViewFinder().get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.camera_preview);
		SmartCameraCore core = Device.showPreview(activity);

		assertEquals(State.ReadyToCapture, core.getCameraState().getState());
		// With a maximum of 30 and a step of 3, ten zoom steps reach the top.
		assertEquals(30, core.getCameraState().getMaxZoomLevel());
		assertEquals(3, core.getCameraState().getZoomStep());
		assertEquals(FlashMode.Auto, core.getCameraState().getFlashMode());

		// Reads parameters back from the camera the core last opened, so the values the core set
		// can be checked.
		Camera.Parameters parameters = Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters();
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, parameters.getFlashMode());
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
		// the largest picture size near the screen's aspect ratio, and the preview size matching it
		assertEquals(800, parameters.getPictureSize().width);
		assertEquals(600, parameters.getPictureSize().height);
		// The preview size 640x480 has the same 4:3 ratio as the 800x600 picture size.
		assertEquals(640, parameters.getPreviewSize().width);
		assertEquals(480, parameters.getPreviewSize().height);
		ViewGroup.LayoutParams surface = preview.getLayoutParams();
		// The surface fills the whole display in both dimensions, not the preview's 640x480.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, surface.width);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, surface.height);
	}
}
