/*
 * Uses two albums made from DCIM folders to test the gallery's search view. Expanding it hides the
 * album heading, and a query keeps only names that contain it, whatever its case. A query with no
 * match swaps the grid for the no-content text. Back then takes three presses to leave: the first
 * restores the full list, the second collapses the search and brings the heading back, and the
 * third finishes.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Album;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumSearchTest {

	@Test
	public void searchFiltersByNameIgnoringCaseAndBackCollapsesItFirst() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		Device.placeFile("Summer Seaside", "b.jpg", new byte[] { 2 });
		AlbumGalleryActivity gallery = AlbumGalleryTest.open(viewFinder);
		GridView grid = (GridView) gallery.findViewById(R.id.albumGridGridView);
		SearchView search = (SearchView) gallery.findViewById(R.id.albumGridSearchView);
		View heading = gallery.findViewById(R.id.albumGridAlbumHeading);
		assertEquals(2, grid.getAdapter().getCount());

		search.setIconified(false);
		search.requestFocus();
		assertEquals(View.INVISIBLE, heading.getVisibility());
		// "SEA" matches inside "Summer Seaside" but not "Trips", so one item remains.
		search.setQuery("SEA", false);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Summer Seaside", ((Album) grid.getAdapter().getItem(0)).getName());
		search.setQuery("zz", false);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.albumGridNoContentText).getVisibility());

		// The first back only restores the full list; the screen stays open.
		gallery.onBackPressed();
		assertFalse(gallery.isFinishing());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		gallery.onBackPressed();
		assertTrue(search.isIconified());
		assertEquals(View.VISIBLE, heading.getVisibility());
		assertFalse(gallery.isFinishing());
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
	}
}
