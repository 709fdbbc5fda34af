/*
 * Checks that the view finder shows the camera-in-use error when opening the camera throws, and
 * that it recovers once opening works again. BusyCamera stands in for Camera.open through
 * Robolectric's shadow config. It throws while its static flag is set and otherwise passes the
 * call on to ShadowCamera. The flag must be set before launch and cleared before the preview
 * surface is shown.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.core.SmartCameraCore;
import com.ai.aicam.core.SmartCameraCore.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraInUseTest.BusyCamera.class)
public class CameraInUseTest {

	/** A camera that another app holds while busy is set. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Static because the shadowed Camera.open is static, so there is no shadow instance to
		 * hold the flag.
		 */
		static boolean busy;

		@Implementation
		protected static Camera open(int cameraId) {
			// Throwing here makes the open fail, which the view finder reports with
			// ErrorCameraInUse.
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}
	}

	@Test
	public void busyCameraShowsTheErrorAndAFreedCameraRecovers() {
		Device.prepare();
		BusyCamera.busy = true;
		ViewFinderActivity activity = Device.launchViewFinder().get();

		TextView error = (TextView) activity.findViewById(R.id.errorMessageText);
		assertEquals(activity.getString(R.string.ErrorCameraInUse), error.getText().toString());
		// The error text's parent is the error screen whose visibility the recovery step checks.
		View errorScreen = (View) error.getParent();
		assertEquals(View.VISIBLE, errorScreen.getVisibility());

		// the camera is free again when the surface comes back
		BusyCamera.busy = false;
		// Showing the preview surface opens the camera again; with the flag cleared the core
		// reaches ReadyToCapture and the error screen goes GONE.
		SmartCameraCore core = Device.showPreview(activity);
		assertEquals(State.ReadyToCapture, core.getCameraState().getState());
		assertEquals(View.GONE, errorScreen.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_preview).getVisibility());
	}
}
