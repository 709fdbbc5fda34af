/*
 * Drives the album gallery from the viewfinder's albums button, waiting each time for the grid's
 * load task to finish. With nothing stored, the gallery shows its no-content text. The test then
 * takes a photo by tapping the preview, with the JpegCamera shadow as the camera, and places a
 * photo under DCIM/Trips. On reopening, both albums are listed, each cell gets a thumbnail, and
 * the screen's background image is set.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.JpegCamera;
import com.ai.aicam.R;
import com.ai.aicam.dal.Album;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumGalleryTest {

	/**
	 * Shared with other tests. It returns only once the grid's tag, the AsyncTask that loads the
	 * albums, reports FINISHED, so the adapter can be read at once.
	 */
	public static AlbumGalleryActivity open(ViewFinderActivity viewFinder) throws InterruptedException {
		viewFinder.findViewById(R.id.viewFinderOpenAlbumsBtn).performClick();
		AlbumGalleryActivity gallery = Device.follow(viewFinder, AlbumGalleryActivity.class).get();
		final GridView grid = (GridView) gallery.findViewById(R.id.albumGridGridView);
		Device.waitUntil(() -> ((AsyncTask<?, ?, ?>) grid.getTag()).getStatus() == AsyncTask.Status.FINISHED);
		return gallery;
	}

	@Test
	public void listsAlbumsWithMediaNewestFirstOverTheLastPhoto() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		AlbumGalleryActivity empty = open(viewFinder);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.albumGridNoContentText).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.albumGridGridView).getVisibility());

		// A tap on the preview takes a picture; with JpegCamera its callbacks run on the idle that
		// follows, and the photo lands in the Default album.
		Device.tap(viewFinder.findViewById(R.id.camera_preview), 50, 50);
		Device.idle();
		Device.placeFile("Trips", "beach.jpg", JpegCamera.jpeg(80, 60));

		AlbumGalleryActivity gallery = open(viewFinder);
		final GridView grid = (GridView) gallery.findViewById(R.id.albumGridGridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.albumGridNoContentText).getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// the album found by the scan was updated last
		assertEquals("Trips", ((Album) grid.getAdapter().getItem(0)).getName());
		assertEquals("Default", ((Album) grid.getAdapter().getItem(1)).getName());
		// Thumbnails arrive after the adapter is set, so the test polls until both cells have a
		// drawable.
		Device.waitUntil(() -> grid.getChildCount() == 2
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.albumThumbnailImage)).getDrawable() != null
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.albumThumbnailImage)).getDrawable() != null);
		assertEquals("Trips", ((TextView) grid.getChildAt(0).findViewById(R.id.albumGridAlbumHeading)).getText().toString());

		// Once albums exist, the background image is shown with a drawable set.
		ImageView background = (ImageView) gallery.findViewById(R.id.albumGridBackground);
		assertEquals(View.VISIBLE, background.getVisibility());
		assertNotNull(background.getDrawable());
	}
}
