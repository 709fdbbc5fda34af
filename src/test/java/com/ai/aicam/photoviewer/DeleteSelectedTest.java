/*
 * Tests deleting a multi-selection in an album's PhotoGridActivity. A long press starts selection
 * and a tap adds an item. The delete button asks for confirmation using delete_dialog_string.
 * Confirming removes the files, rows and album count, clears the selection and sets
 * MEDIA_MODIFIED_REQUEST as the result. Emptying the album hides the grid and shows the no-content
 * text.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteSelectedTest {

	/**
	 * Checks the dialog text and presses the button but does not wait afterwards. Callers poll for
	 * the outcome themselves.
	 */
	private static void deleteSelected(PhotoGridActivity activity, int button) {
		activity.findViewById(R.id.photoGridDeleteButton).performClick();
		Device.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.delete_dialog_string), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
	}

	@Test
	public void confirmedDeleteRemovesFilesRowsAndCountsAndTellsTheGallery() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		for (int i = 0; i < 3; i++) {
			Device.placeFile("Trips", i + ".jpg", new byte[] { 1 });
		}
		final PhotoGridActivity activity = PhotoGridTest.openGrid(viewFinder, "Trips");
		final GridView grid = (GridView) activity.findViewById(R.id.photoGridMainGrid);
		Media first = (Media) grid.getAdapter().getItem(0);
		Media second = (Media) grid.getAdapter().getItem(1);

		// Long-pressing position 0 enters selection with that item, and the tap on 1 adds the
		// second.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(grid).performItemClick(1);
		deleteSelected(activity, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, Album.getAlbum("Trips").getAllMedia().size());

		deleteSelected(activity, DialogInterface.BUTTON_POSITIVE);
		// The delete completes later, so this waits until the count drops from 3 to 1 and the
		// selection is empty.
		Device.waitUntil(() -> grid.getAdapter().getCount() == 1
				&& ((PhotoGridAdapter) grid.getAdapter()).getSelectedIndexes().isEmpty());
		assertFalse(new File(first.getPath()).exists());
		assertFalse(new File(second.getPath()).exists());
		Album trips = Album.getAlbum("Trips");
		assertEquals(1, trips.getAllMedia().size());
		assertEquals(1, trips.getNumberOfFiles());
		assertEquals(PhotoGridActivity.MEDIA_MODIFIED_REQUEST, shadowOf(activity).getResultCode());

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		deleteSelected(activity, DialogInterface.BUTTON_POSITIVE);
		// Once the only item is gone, the grid must be hidden and the no-content text shown.
		Device.waitUntil(() -> activity.findViewById(R.id.photoGridNoContentText).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(0, Album.getAlbum("Trips").getNumberOfFiles());
	}
}
