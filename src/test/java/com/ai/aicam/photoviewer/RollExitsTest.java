/*
 * Checks two exits from the camera roll. The gallery button starts AlbumGalleryActivity and
 * finishes the roll. A leftward fling finishes it only on the last page.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RollExitsTest {

	@Test
	public void galleryButtonOpensTheGalleryAndALeftFlingOnTheLastItemCloses() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		Device.placeFile("Trips", "b.jpg", new byte[] { 2 });

		MediaFlipperActivity roll = CameraRollTest.openRoll(viewFinder);
		roll.findViewById(R.id.galleryBtn).performClick();
		assertEquals(AlbumGalleryActivity.class.getName(),
				shadowOf(roll).getNextStartedActivity().getComponent().getClassName());
		assertTrue(roll.isFinishing());

		// A fresh roll is opened because the first one is already finishing.
		roll = CameraRollTest.openRoll(viewFinder);
		ViewPager pager = (ViewPager) roll.findViewById(R.id.pager);
		pager.setCurrentItem(0);
		// On page 0 of 2, a left fling leaves the roll open. On page 1, the last page, the same
		// fling closes it.
		Device.fling(pager, -300, 0);
		assertFalse(roll.isFinishing());
		pager.setCurrentItem(1);
		Device.fling(pager, -300, 0);
		assertTrue(roll.isFinishing());
	}
}
