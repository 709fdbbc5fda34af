/*
 * Checks the view finder's two ways into each browser. A fling one way or the thumbnail opens
 * MediaFlipperActivity. A fling the other way or the albums button opens AlbumGalleryActivity.
 * Each assertion takes the next started intent, so it consumes the intent started by the step just
 * before it.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.photoviewer.AlbumGalleryActivity;
import com.ai.aicam.photoviewer.MediaFlipperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void flingsAndButtonsOpenTheCameraRollAndTheGallery() {
		Device.prepare();
		ViewFinderActivity activity = Device.launchViewFinder().get();
		ShadowActivity shadow = shadowOf(activity);
		View preview = activity.findViewById(R.id.camera_preview);
		String roll = MediaFlipperActivity.class.getName();
		String gallery = AlbumGalleryActivity.class.getName();

		// An x of 200 opens the camera roll, while an x of -200 below opens the gallery.
		Device.fling(preview, 200, 0);
		assertEquals(roll, shadow.getNextStartedActivity().getComponent().getClassName());
		// The thumbnail leads to the same roll as the fling.
		activity.findViewById(R.id.thumbnail).performClick();
		assertEquals(roll, shadow.getNextStartedActivity().getComponent().getClassName());
		Device.fling(preview, -200, 0);
		assertEquals(gallery, shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.viewFinderOpenAlbumsBtn).performClick();
		assertEquals(gallery, shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
