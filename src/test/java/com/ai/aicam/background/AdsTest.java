/*
 * Checks the paid build's screens. From one viewfinder it opens the album gallery, the Trips photo
 * grid and the camera roll, and expects each screen's ad view to be GONE. The file placed under
 * DCIM gives the gallery and the grid an album to show.
 */
package com.ai.aicam.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.photoviewer.AlbumGalleryActivity;
import com.ai.aicam.photoviewer.AlbumGalleryTest;
import com.ai.aicam.photoviewer.CameraRollTest;
import com.ai.aicam.photoviewer.MediaFlipperActivity;
import com.ai.aicam.photoviewer.PhotoGridActivity;
import com.ai.aicam.photoviewer.PhotoGridTest;
import com.ai.aicam.ui.ViewFinderActivity;
import com.ai.config.ReleaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void thePaidBuildHidesEveryAdView() throws Exception {
		// The test holds only for a build with this flag set; otherwise it fails here rather than
		// on a view.
		assertTrue(ReleaseConfig.isPaidVersion);
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		AlbumGalleryActivity gallery = AlbumGalleryTest.open(viewFinder);
		assertEquals(View.GONE, gallery.findViewById(R.id.albumGridAdView).getVisibility());
		PhotoGridActivity grid = PhotoGridTest.openGrid(viewFinder, "Trips");
		assertEquals(View.GONE, grid.findViewById(R.id.photoGridAdView).getVisibility());
		MediaFlipperActivity roll = CameraRollTest.openRoll(viewFinder);
		assertEquals(View.GONE, roll.findViewById(R.id.videoviewadView).getVisibility());
	}
}
