/*
 * Replaces Camera.takePicture for tests that load this class as a shadow. Each call builds a fresh
 * 64x48 JPEG and stores it in lastPicture. It then posts the shutter and JPEG callbacks to the
 * main looper, so they run only when a test idles that looper. The jpeg helper also makes photo
 * files for other tests.
 */
package com.ai.aicam;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * A camera whose pictures are real JPEG bytes, handed over on the main looper as a device does
 * (needs native graphics).
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {

	/**
	 * Static, so it holds the bytes of the latest picture taken by any camera.
	 */
	public static byte[] lastPicture;

	@RealObject
	private Camera camera;

	/**
	 * A solid-colour ARGB bitmap compressed at quality 90, so the bytes decode back to width by
	 * height.
	 */
	public static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		lastPicture = jpeg(64, 48);
		// The raw callback is never called; shutter runs before jpeg, both inside one posted task.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				shutter.onShutter();
				jpeg.onPictureTaken(lastPicture, camera);
			}
		});
	}
}
