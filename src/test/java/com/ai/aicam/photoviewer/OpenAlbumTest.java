/*
 * Checks two things in the gallery. Tapping an album tile starts PhotoGridActivity with that
 * album's id under "albumId". A fling on the grid finishes the gallery only when it goes
 * rightward.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Album;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenAlbumTest {

	@Test
	public void tappingAnAlbumOpensItsGridAndAFastRightFlingCloses() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		AlbumGalleryActivity gallery = AlbumGalleryTest.open(viewFinder);
		GridView grid = (GridView) gallery.findViewById(R.id.albumGridGridView);

		shadowOf(grid).performItemClick(0);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PhotoGridActivity.class.getName(), intent.getComponent().getClassName());
		// getIntExtra returns the default -1 when "albumId" is absent.
		assertEquals(Album.getAlbum("Trips").getId(), intent.getIntExtra("albumId", -1));

		// A fling of -300 (leftward) leaves the gallery open, and +300 (rightward) closes it.
		Device.fling(grid, -300, 0);
		assertFalse(gallery.isFinishing());
		Device.fling(grid, 300, 0);
		assertTrue(gallery.isFinishing());
	}
}
