/*
 * Drives one recording cycle through taps on the preview in video mode. A tap starts it and the
 * timer counts. The state goes from PreparingVideoRecording to Recording. A second tap stops it,
 * resets the timer and saves an .mp4 into the Default album. The last part pauses the activity
 * during a start, checking that leaving stops and keeps the recording. Time moves by idling the
 * main looper, so the state checks follow that clock.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.common.CaptureMode;
import com.ai.aicam.core.SmartCameraCore;
import com.ai.aicam.core.SmartCameraCore.State;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {

	@Test
	public void tapsStartAndStopARecordingAndLeavingStopsIt() throws Exception {
		Device.prepare();
		ActivityController<ViewFinderActivity> controller = Device.launchViewFinder();
		ViewFinderActivity activity = controller.get();
		SmartCameraCore core = Device.showPreview(activity);
		activity.findViewById(R.id.btn_capture_mode).performClick();
		assertEquals(CaptureMode.Video, core.getCameraState().getCaptureMode());
		assertEquals(State.ReadyToCapture, core.getCameraState().getState());
		View preview = activity.findViewById(R.id.camera_preview);
		final TextView timer = (TextView) activity.findViewById(R.id.timertv);

		// The first tap only prepares; Recording is asserted only after the main looper is idled
		// one more second.
		Device.tap(preview, 100, 100);
		assertEquals(State.PreparingVideoRecording, core.getCameraState().getState());
		// Waits until the timer text shows one second before checking that the timer is visible.
		Device.waitUntil(() -> timer.getText().toString().equals("00 : 00 : 01"));
		assertEquals(View.VISIBLE, timer.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(State.Recording, core.getCameraState().getState());

		// The second tap stops the recording; after idling, the timer is back to zeros and the
		// file is in Default.
		Device.tap(preview, 100, 100);
		Device.idle();
		assertEquals("00 : 00 : 00", timer.getText().toString());
		Album album = Album.getAlbum("Default");
		// Exactly one file, since nothing else was captured into Default in this test.
		assertEquals(1, album.getNumberOfFiles());
		Media video = album.getLastMedia();
		assertTrue(video.getPath().endsWith(".mp4"));
		assertEquals(State.ReadyToCapture, core.getCameraState().getState());

		// leaving the screen while recording stops and keeps the recording
		Device.tap(preview, 100, 100);
		assertEquals(State.PreparingVideoRecording, core.getCameraState().getState());
		// Pausing while still preparing stops and saves: Default holds 2 media afterwards, the
		// first recording plus this one.
		controller.pause();
		assertEquals(2, Album.getAlbum("Default").getAllMedia().size());
		assertEquals(State.ReadyToCapture, core.getCameraState().getState());
		assertEquals("00 : 00 : 00", timer.getText().toString());
		// stopped within its first second, the recording stays stopped
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one more idled second nothing has moved the state on to Recording.
		assertEquals(State.ReadyToCapture, core.getCameraState().getState());
	}
}
