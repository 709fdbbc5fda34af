package com.ai.aicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ai.aicam.common.AiApplication;
import com.ai.aicam.core.SmartCameraCore;
import com.ai.aicam.deviceManager.SystemDeviceAdminReceiver;
import com.ai.aicam.photoviewer.FileObserverService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the device's and the host's part of a run, as the platform would, and nothing more.
 */
public final class Device {

	public static AiApplication app() {
		return (AiApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Camera feature, a back and a front camera with 720p profiles, mounted storage, the app's
	 * device admin active, and the file observer service running for the screens to bind.
	 */
	public static void prepare() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app(), SystemDeviceAdminReceiver.class));
		startFileObserverService();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_720P,
				ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_720P,
						MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 3000000,
						30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
	}

	/** Like startService: the service is created and started, and bindService hands its binder. */
	public static FileObserverService startFileObserverService() {
		Intent intent = app().getFileObserverServiceIntent();
		ServiceController<FileObserverService> service = Robolectric
				.buildService(FileObserverService.class, intent).create().startCommand(0, 1);
		shadowOf(app()).setComponentNameAndServiceForBindService(intent.getComponent(),
				service.get().onBind(intent));
		return service.get();
	}

	/** Fires the preview surface's created and changed callbacks and returns the camera core. */
	public static SmartCameraCore showPreview(Activity activity) {
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		SmartCameraCore core = null;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (callback instanceof SmartCameraCore) {
				core = (SmartCameraCore) callback;
			}
		}
		core.surfaceCreated(holder);
		core.surfaceChanged(holder, PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
		idle();
		return core;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
