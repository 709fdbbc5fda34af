/*
 * Checks moving selected media out of an album. The move dialog lists only the other albums. A
 * typed name creates the target album. The files are copied with identical bytes into its folder
 * and removed from the source. Both albums' counts are updated and MEDIA_MODIFIED_REQUEST is set.
 * A second pass checks that the current album stays out of the list and that an unreadable file is
 * not moved.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoveSelectedTest {

	@Test
	public void movedMediaIsCopiedIntoTheTargetAlbumAndRemovedFromTheSource() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		// Beach gives the dialog exactly one other album to list, since Trips, the current album,
		// is left out.
		Device.placeFile("Beach", "x.jpg", new byte[] { 9 });
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		Device.placeFile("Trips", "b.jpg", new byte[] { 2 });
		Device.placeFile("Trips", "c.jpg", new byte[] { 3 });
		final PhotoGridActivity activity = PhotoGridTest.openGrid(viewFinder, "Trips");
		final GridView grid = (GridView) activity.findViewById(R.id.photoGridMainGrid);
		Media first = (Media) grid.getAdapter().getItem(0);
		Media second = (Media) grid.getAdapter().getItem(1);
		// The bytes are read up front because the source file no longer exists after the move.
		byte[] firstBytes = Files.readAllBytes(new File(first.getPath()).toPath());

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(grid).performItemClick(1);
		activity.findViewById(R.id.photoGridMoveButton).performClick();
		Device.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Move to", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
		GridView albums = (GridView) dialog.findViewById(R.id.albumDialogGridView);
		assertEquals(1, albums.getAdapter().getCount());
		assertEquals("Beach", ((Album) albums.getAdapter().getItem(0)).getName());

		((EditText) dialog.findViewById(R.id.albumName)).setText("Archive");
		dialog.findViewById(R.id.btnDone).performClick();
		// The move finishes later, and the grid dropping from 3 items to 1 marks its end.
		Device.waitUntil(() -> grid.getAdapter().getCount() == 1);
		assertFalse(new File(first.getPath()).exists());
		assertFalse(new File(second.getPath()).exists());
		Album archive = Album.getAlbum("Archive");
		assertEquals(2, archive.getNumberOfFiles());
		assertEquals(2, archive.getAllMedia().size());
		// The test expects the album's first media to hold the first selected item's bytes, inside
		// Archive's own folder.
		Media moved = archive.getAllMedia().get(0);
		assertEquals(new File(archive.getPath()), new File(moved.getPath()).getParentFile());
		assertArrayEquals(firstBytes, Files.readAllBytes(new File(moved.getPath()).toPath()));
		assertEquals(1, Album.getAlbum("Trips").getNumberOfFiles());
		assertEquals(1, Album.getAlbum("Trips").getAllMedia().size());
		assertEquals(PhotoGridActivity.MEDIA_MODIFIED_REQUEST, shadowOf(activity).getResultCode());

		// a second move, after the albums' order changed, still leaves the current album out
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		activity.findViewById(R.id.photoGridMoveButton).performClick();
		Device.idle();
		albums = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.albumDialogGridView);
		// Beach and Archive are now the other albums, so there are two tiles and neither may be
		// Trips.
		assertEquals(2, albums.getAdapter().getCount());
		assertFalse("Trips".equals(((Album) albums.getAdapter().getItem(0)).getName()));
		assertFalse("Trips".equals(((Album) albums.getAdapter().getItem(1)).getName()));

		// a selected file that can no longer be read is not moved as an empty copy
		Dialog moveDialog = ShadowDialog.getLatestDialog();
		// The long-pressed item at index 0 is deleted from disk after it was selected but before
		// Done is pressed.
		new File(((Media) grid.getAdapter().getItem(0)).getPath()).delete();
		((EditText) moveDialog.findViewById(R.id.albumName)).setText("Beach");
		moveDialog.findViewById(R.id.btnDone).performClick();
		Device.idle();
		final Dialog progress = ShadowDialog.getLatestDialog();
		// After the progress dialog closes, Beach must still hold only x.jpg.
		Device.waitUntil(() -> !progress.isShowing());
		assertEquals(1, Album.getAlbum("Beach").getAllMedia().size());
	}
}
