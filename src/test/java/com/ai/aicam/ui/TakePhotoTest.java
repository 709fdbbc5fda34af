/*
 * Checks that a tap on the camera preview starts a photo capture, puts the focus marker centred on
 * the tap point, and that once pending work has run the camera is ready again. The "Default" album
 * must then hold one JPEG whose bytes equal JpegCamera.lastPicture. The calls run in a fixed
 * order: prepare, launch and showPreview come before the tap, and idle comes before any album
 * check.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ai.aicam.Device;
import com.ai.aicam.JpegCamera;
import com.ai.aicam.R;
import com.ai.aicam.core.SmartCameraCore;
import com.ai.aicam.core.SmartCameraCore.State;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoTest {

	@Test
	public void tapTakesAPhotoIntoTheCurrentAlbum() throws Exception {
		Device.prepare();
		ViewFinderActivity activity = Device.launchViewFinder().get();
		SmartCameraCore core = Device.showPreview(activity);
		View preview = activity.findViewById(R.id.camera_preview);
		View marker = activity.findViewById(R.id.focus_indicator);

		Device.tap(preview, 100, 200);
		// The state is read before Device.idle, so the capture is still in progress here.
		assertEquals(State.CapturingPhoto, core.getCameraState().getState());
		assertEquals(View.VISIBLE, marker.getVisibility());
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) marker.getLayoutParams();
		// The marker's centre is its left margin plus half its width. A 60 px wide marker at tap x
		// 100 needs a leftMargin of 70.
		assertEquals(100, place.leftMargin + place.width / 2);
		assertEquals(200, place.topMargin + place.height / 2);

		Device.idle();
		// The checks below expect the capture to have ended by this point.
		assertEquals(State.ReadyToCapture, core.getCameraState().getState());
		Album album = Album.getAlbum("Default");
		assertEquals(1, album.getNumberOfFiles());
		Media photo = album.getLastMedia();
		File file = photo.getMediaFile();
		assertEquals(new File(album.getPath()), file.getParentFile());
		// The name is the album name, 8 digits, a dash, 9 digits and ".jpg", as in
		// Default12345678-123456789.jpg.
		assertTrue(file.getName().matches("Default\\d{8}-\\d{9}\\.jpg"));
		assertArrayEquals(JpegCamera.lastPicture, Files.readAllBytes(file.toPath()));
		// The media list must agree with the file count checked above.
		assertEquals(1, album.getAllMedia().size());

		ImageView feedback = (ImageView) activity.findViewById(R.id.captureFeedbackView);
		assertNotNull(feedback.getDrawable());
	}
}
