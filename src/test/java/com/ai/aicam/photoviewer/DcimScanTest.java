/*
 * Checks the DCIM scan that opening the album gallery runs behind a ProgressDialog. Only media
 * files in folders without a leading dot become Album and Media rows. A later opening rescans: it
 * updates changed files, drops deleted files and emptied folders, and adds new ones. The grid's
 * tag holds the scan task, and the test waits for it to finish before it reads the database.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.GridView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.common.DateTimeUtils;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DcimScanTest {

	/**
	 * Collects names in list order so that contains and toString checks can be made on them.
	 */
	private static List<String> names(List<Media> media) {
		List<String> names = new ArrayList<String>();
		for (Media m : media) {
			names.add(m.getName());
		}
		return names;
	}

	@Test
	public void openingTheGalleryScansDcimBehindAProgressDialog() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		File a = Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		Device.placeFile("Trips", "b.mp4", new byte[] { 2 });
		// notes.txt and the dot folder are negative cases: Trips must end with 2 files, and
		// .hidden must get no album.
		Device.placeFile("Trips", "notes.txt", new byte[] { 3 });
		Device.placeFile(".hidden", "c.jpg", new byte[] { 4 });

		viewFinder.findViewById(R.id.viewFinderOpenAlbumsBtn).performClick();
		AlbumGalleryActivity gallery = Device.follow(viewFinder, AlbumGalleryActivity.class).get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		final GridView grid = (GridView) gallery.findViewById(R.id.albumGridGridView);
		Device.waitUntil(() -> ((AsyncTask<?, ?, ?>) grid.getTag()).getStatus() == AsyncTask.Status.FINISHED);
		// The dialog must already be dismissed once the task reports FINISHED.
		assertFalse(progress.isShowing());

		Album trips = Album.getAlbum("Trips");
		assertEquals(2, trips.getNumberOfFiles());
		assertEquals(2, trips.getAllMedia().size());
		assertTrue(names(trips.getAllMedia()).contains("a.jpg"));
		assertNull(Album.getAlbum(".hidden"));
		// Only Trips qualifies, so the grid holds one album tile.
		assertEquals(1, grid.getAdapter().getCount());

		// a changed file is updated, a vanished one removed, a new folder added, and a file named
		// like one in another folder is a media of its own
		a.setLastModified(a.lastModified() + 60000);
		new File(a.getParentFile(), "b.mp4").delete();
		Device.placeFile("Beach", "d.jpg", new byte[] { 5 });
		// This a.jpg shares its name with Trips/a.jpg but must count separately, which gives Beach
		// 2 media.
		Device.placeFile("Beach", "a.jpg", new byte[] { 7 });
		gallery = AlbumGalleryTest.open(viewFinder);
		GridView reloaded = (GridView) gallery.findViewById(R.id.albumGridGridView);
		trips = Album.getAlbum("Trips");
		// After the rescan, Trips keeps only a.jpg, Beach holds d.jpg and a.jpg, and the grid
		// shows both albums.
		assertEquals(1, trips.getNumberOfFiles());
		assertEquals(names(trips.getAllMedia()).toString(), "[a.jpg]");
		assertEquals(2, Album.getAlbum("Beach").getAllMedia().size());
		assertEquals(2, reloaded.getAdapter().getCount());
		// The stored modified date must follow the timestamp pushed forward by 60000 ms, written
		// as a UTC string.
		assertEquals(DateTimeUtils.getUtcDateString(new Date(a.lastModified())), Device.mediaDateModified("a.jpg"));

		Device.placeFile("Gone", "e.jpg", new byte[] { 6 });
		AlbumGalleryTest.open(viewFinder);
		assertNotNull(Album.getAlbum("Gone"));
		// Both the file and its now empty folder go, so the next scan must drop the album and the
		// e.jpg row.
		new File(Album.getAlbum("Gone").getPath(), "e.jpg").delete();
		new File(Album.getAlbum("Gone").getPath()).delete();
		AlbumGalleryTest.open(viewFinder);
		assertNull(Album.getAlbum("Gone"));
		assertNull(Media.getMedia("e.jpg"));
	}
}
