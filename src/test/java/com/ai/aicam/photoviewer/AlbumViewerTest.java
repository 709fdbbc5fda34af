/*
 * Opens the photo viewer by tapping the second item of the Trips grid. The pager must hold only
 * that album's three photos, not the Beach one, and start on the tapped item. The viewer also
 * shows the album name and hides the gallery button.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewerTest {

	/** Opens the viewer at the grid's item, as a tap on it does. */
	static MediaFlipperActivity openAt(PhotoGridActivity grid, int position) {
		// performItemClick acts as the user's tap; the viewer is then built from the intent the
		// grid started.
		shadowOf((GridView) grid.findViewById(R.id.photoGridMainGrid)).performItemClick(position);
		MediaFlipperActivity viewer = Device.follow(grid, MediaFlipperActivity.class).get();
		// Idling runs what the viewer posted while starting, before the pager is read.
		Device.idle();
		return viewer;
	}

	@Test
	public void albumViewerPagesThatAlbumFromTheTappedItem() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		Device.placeFile("Trips", "b.jpg", new byte[] { 2 });
		Device.placeFile("Trips", "c.jpg", new byte[] { 3 });
		Device.placeFile("Beach", "d.jpg", new byte[] { 4 });
		PhotoGridActivity grid = PhotoGridTest.openGrid(viewFinder, "Trips");
		Media tapped = (Media) ((GridView) grid.findViewById(R.id.photoGridMainGrid)).getAdapter().getItem(1);

		MediaFlipperActivity viewer = openAt(grid, 1);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The grid's item at position 1 and the pager's current item are the same media, compared
		// by id.
		assertEquals(tapped.getId(), viewer.mediaList.get(pager.getCurrentItem()).getId());
		assertEquals("Trips", ((TextView) viewer.findViewById(R.id.pagerAlbumName)).getText().toString());
		// In this album view the gallery button is hidden.
		assertEquals(View.GONE, viewer.findViewById(R.id.galleryBtn).getVisibility());
	}
}
