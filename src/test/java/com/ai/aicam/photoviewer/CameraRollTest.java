/*
 * Drives the camera roll (MediaFlipperActivity) under Robolectric. The test opens it from the
 * viewfinder's thumbnail and checks three things: it lists every scanned media, it opens on the
 * last item, and taps toggle its toolbar, which also hides itself after a delay. Other tests reuse
 * openRoll and openRollScreen to reach a roll whose scan has finished.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraRollTest {

	/** Opens the camera roll from the viewfinder's thumbnail and waits for its DCIM scan. */
	public static MediaFlipperActivity openRoll(ViewFinderActivity viewFinder) throws InterruptedException {
		return openRollScreen(viewFinder).get();
	}

	/**
	 * Returns the controller, not just the activity, so a caller can drive lifecycle steps such as
	 * pause, stop and destroy.
	 */
	public static ActivityController<MediaFlipperActivity> openRollScreen(ViewFinderActivity viewFinder)
			throws InterruptedException {
		viewFinder.findViewById(R.id.thumbnail).performClick();
		ActivityController<MediaFlipperActivity> roll = Device.follow(viewFinder, MediaFlipperActivity.class);
		final ViewPager pager = (ViewPager) roll.get().findViewById(R.id.pager);
		// The pager's tag must already hold the scan task. Waiting for FINISHED means callers see
		// a filled adapter.
		Device.waitUntil(() -> ((AsyncTask<?, ?, ?>) pager.getTag()).getStatus() == AsyncTask.Status.FINISHED);
		return roll;
	}

	@Test
	public void rollScansDcimStartsAtTheNewestAndTogglesItsToolbar() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		Device.placeFile("Beach", "b.jpg", new byte[] { 2 });
		Device.placeFile("Beach", "c.mp4", new byte[] { 3 });

		MediaFlipperActivity roll = openRoll(viewFinder);
		ViewPager pager = (ViewPager) roll.findViewById(R.id.pager);
		List<Media> all = Media.getAllMedia();
		assertEquals(3, all.size());
		assertEquals(3, pager.getAdapter().getCount());
		// Three files give pages 0 to 2. The roll opens on index 2, the last entry in
		// Media.getAllMedia order.
		assertEquals(2, pager.getCurrentItem());
		Media newest = all.get(2);
		assertEquals(newest.getAlbum().getName(), ((TextView) roll.findViewById(R.id.pagerAlbumName)).getText().toString());
		assertEquals(View.VISIBLE, roll.findViewById(R.id.galleryBtn).getVisibility());

		final View toolbar = roll.findViewById(R.id.photoViewerToolbar);
		assertEquals(View.GONE, toolbar.getVisibility());
		// Each tap flips the toolbar, so the sequence is GONE, VISIBLE, GONE.
		Device.tap(pager, 100, 100);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		Device.tap(pager, 100, 100);
		assertEquals(View.GONE, toolbar.getVisibility());
		Device.tap(pager, 100, 100);
		// The third tap shows the toolbar and then leaves it alone. Timing how long it takes to
		// vanish checks an auto-hide of about five seconds, allowing 100 ms of slack (4900).
		long shown = System.currentTimeMillis();
		Device.waitUntil(() -> toolbar.getVisibility() == View.GONE);
		assertTrue(System.currentTimeMillis() - shown >= 4900);
	}
}
