package com.ai.aicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ai.aicam.common.AiApplication;
import com.ai.aicam.core.SmartCameraCore;
import com.ai.aicam.deviceManager.SystemDeviceAdminReceiver;
import com.ai.aicam.photoviewer.FileObserverService;
import com.ai.aicam.ui.ViewFinderActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Does the device's and the host's part of a run, as the platform would, and nothing more.
 */
public final class Device {

	public static AiApplication app() {
		return (AiApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Camera and flash features, a back and a front camera with zoom, torch and 720p profiles,
	 * mounted storage, the app's device admin active, and the file observer service running for
	 * the screens to bind.
	 */
	public static void prepare() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app(), SystemDeviceAdminReceiver.class));
		startFileObserverService();
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
	}

	/** The device's media store, which holds no rows of the app's own. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "30");
		parameters.set("flash-mode-values", "auto,on,off,torch");
		parameters.set("preview-size-values", "320x240,640x480,1280x720");
		camera.release();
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

	/** Launches the launcher activity to resumed and brings its preview up. */
	public static ActivityController<ViewFinderActivity> launchViewFinder() {
		ActivityController<ViewFinderActivity> controller = Robolectric
				.buildActivity(ViewFinderActivity.class).setup();
		showPreview(controller.get());
		return controller;
	}

	/** Follows the activity's last started intent to the screen it opens, brought to resumed. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError(intent + " does not open " + type);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** A file put under DCIM/folder, as another app or a USB copy would. */
	public static File placeFile(String folder, String name, byte[] content) throws IOException {
		File file = new File(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), folder), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/** The MediaDateModified column of the named media, as the database holds it. */
	public static String mediaDateModified(String name) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("aiCamDB.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.stringForQuery(db, "SELECT MediaDateModified FROM Media WHERE MediaName = ?",
					new String[] { name });
		} finally {
			db.close();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work that ends on other threads. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	public static void tap(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A fling of (dx, dy) pixels over 50 ms, starting at the view's centre. */
	public static void fling(View view, float dx, float dy) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10,
					i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + dx * i / 5,
					y + dy * i / 5, 0));
		}
		idle();
	}
}
