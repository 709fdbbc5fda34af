/*
 * Covers the album grid, and openGrid is reused by other tests. It opens the gallery, clicks the
 * tile whose name matches, follows the started PhotoGridActivity and idles. The test checks the
 * album title, the item count, that the photo thumbnail loads, that only the video gets the video
 * marker, and that a background drawable is set. NATIVE graphics mode lets the real JPEG from
 * JpegCamera decode into bitmaps.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.JpegCamera;
import com.ai.aicam.R;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGridTest {

	/** Opens the named album's grid from the gallery, as a tap on its tile does. */
	public static PhotoGridActivity openGrid(ViewFinderActivity viewFinder, String album) throws Exception {
		AlbumGalleryActivity gallery = AlbumGalleryTest.open(viewFinder);
		GridView albums = (GridView) gallery.findViewById(R.id.albumGridGridView);
		// The loop keeps scanning after a match. If no tile's name matches, nothing is clicked.
		for (int i = 0; i < albums.getAdapter().getCount(); i++) {
			if (((Album) albums.getAdapter().getItem(i)).getName().equals(album)) {
				shadowOf(albums).performItemClick(i);
			}
		}
		PhotoGridActivity grid = Device.follow(gallery, PhotoGridActivity.class).get();
		// Device.idle runs before returning, so work posted while the grid starts has been handled
		// before callers read it.
		Device.idle();
		return grid;
	}

	@Test
	public void showsTheAlbumsMediaAsThumbnailsWithAVideoMarker() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", JpegCamera.jpeg(120, 90));
		Device.placeFile("Trips", "b.mp4", new byte[] { 1 });
		PhotoGridActivity activity = openGrid(viewFinder, "Trips");

		assertEquals("Trips", ((TextView) activity.findViewById(R.id.photoGridAlbumNameText)).getText().toString());
		final GridView grid = (GridView) activity.findViewById(R.id.photoGridMainGrid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.photoGridNoContentText).getVisibility());
		// The test does not assume an order. It reads which index holds the photo from the
		// adapter, so 1 - photo is the video.
		final int photo = ((Media) grid.getAdapter().getItem(0)).getMediaType() == MediaType.Photo ? 0 : 1;
		// Waits until both children are laid out and the photo's thumbnail drawable has been set.
		Device.waitUntil(() -> grid.getChildCount() == 2
				&& ((ImageView) grid.getChildAt(photo).findViewById(R.id.photoGridItemImage)).getDrawable() != null);
		assertEquals(View.GONE, grid.getChildAt(photo).findViewById(R.id.photoGridItemVideoImage).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1 - photo).findViewById(R.id.photoGridItemVideoImage).getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.photoGridBackground)).getDrawable());
	}
}
