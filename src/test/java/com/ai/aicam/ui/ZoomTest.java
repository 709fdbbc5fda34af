/*
 * Checks that volume keys and pinch gestures move the zoom level in steps of 3 and keep it between
 * 0 and 30. twoFingers builds a two-pointer event centred at (160, 200) with the given span
 * between the fingers. pinch replays a full gesture with these events: first finger down, second
 * finger down, moves, then second finger up.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.core.SmartCameraCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomTest {

	private static MotionEvent twoFingers(long down, long time, int action, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits left of the centre and pointer 1 right of it. A span of 300 gives x
			// 10 and x 310.
			coords[i].x = 160 + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = 200;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The trailing arguments set metaState, buttonState, x and y precision of 1, deviceId,
		// edgeFlags, source and flags.
		return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers moving from one span to another in steps of 10 px. */
	private static void pinch(View view, float from, float to) {
		// Every event shares this down time and gets an event time 10 ms after the one before, so
		// the view sees a single gesture.
		long down = SystemClock.uptimeMillis();
		long time = down;
		// The first finger lands where pointer 0 sits for the starting span.
		view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, 160 - from / 2, 200, 0));
		// The pointer index 1, shifted into the action bits, marks the second finger.
		view.dispatchTouchEvent(twoFingers(down, time += 10,
				MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
		float step = to > from ? 10 : -10;
		// From 300 to 200 this sends moves at 290, 280 and so on down to 200, which is 10 moves.
		for (float span = from + step; step > 0 ? span <= to : span >= to; span += step) {
			view.dispatchTouchEvent(twoFingers(down, time += 10, MotionEvent.ACTION_MOVE, span));
		}
		view.dispatchTouchEvent(twoFingers(down, time += 10,
				MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
	}

	@Test
	public void volumeKeysAndPinchStepTheZoomWithinItsRange() {
		Device.prepare();
		ViewFinderActivity activity = Device.launchViewFinder().get();
		SmartCameraCore core = Device.showPreview(activity);

		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// A single press gives 3, which is the step size.
		assertEquals(3, core.getCameraState().getZoomLevel());
		for (int i = 0; i < 12; i++) {
			activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		}
		// Twelve more presses would reach 39, so 30 shows the upper clamp.
		assertEquals(30, core.getCameraState().getZoomLevel());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(27, core.getCameraState().getZoomLevel());

		View preview = activity.findViewById(R.id.camera_preview);
		// closing fingers zoom out by whole steps, opening them zoom in
		pinch(preview, 300, 200);
		int level = core.getCameraState().getZoomLevel();
		// The pinch is only required to lower the level by whole steps, not by a set amount.
		assertTrue(level < 27 && level % 3 == 0);
		for (int i = 0; i < 10; i++) {
			pinch(preview, 300, 200);
		}
		// Ten more closing pinches bottom out at the lower limit of 0.
		assertEquals(0, core.getCameraState().getZoomLevel());
		pinch(preview, 200, 300);
		level = core.getCameraState().getZoomLevel();
		assertTrue(level > 0 && level % 3 == 0);
	}
}
