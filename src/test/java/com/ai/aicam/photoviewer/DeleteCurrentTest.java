/*
 * Exercises deleting the page shown in the camera roll. A confirm dialog guards the delete, and
 * cancelling keeps all three media. Confirming removes the file and its row, steps the pager back,
 * updates the album's last media id and count, updates the stored last captured id, and sets
 * result code 1. Deleting the final item finishes the activity.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.configuration.UserPreferences;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteCurrentTest {

	/**
	 * Checks that the delete button is disabled while the dialog is open and enabled again after
	 * either answer. It presses the given dialog button and idles after each step so the handlers
	 * have run.
	 */
	private static void delete(MediaFlipperActivity viewer, int button) {
		viewer.findViewById(R.id.photoViewerDeleteButton).performClick();
		Device.idle();
		assertFalse(viewer.findViewById(R.id.photoViewerDeleteButton).isEnabled());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Device.idle();
		assertTrue(viewer.findViewById(R.id.photoViewerDeleteButton).isEnabled());
	}

	@Test
	public void confirmedDeleteRemovesTheItemMovesBackAndClosesWhenEmpty() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		for (int i = 0; i < 3; i++) {
			Device.placeFile("Trips", i + ".jpg", new byte[] { 1 });
		}
		MediaFlipperActivity roll = CameraRollTest.openRoll(viewFinder);
		ViewPager pager = (ViewPager) roll.findViewById(R.id.pager);
		// With 0.jpg to 2.jpg placed, the roll starts on the last index.
		assertEquals(2, pager.getCurrentItem());
		Media newest = roll.mediaList.get(2);

		delete(roll, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, Media.getAllMedia().size());

		delete(roll, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(newest.getPath()).exists());
		assertNull(Media.getMedia(newest.getId()));
		assertEquals(2, pager.getAdapter().getCount());
		// Removing index 2 of 3 leaves 2 pages, so the pager falls back to index 1.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, shadowOf(roll).getResultCode());
		// the album's last media and the last captured media fall back to the newest left
		int newestLeft = roll.mediaList.get(1).getId();
		assertEquals(newestLeft, Album.getAlbum("Trips").getLastMediaId());
		assertEquals(2, Album.getAlbum("Trips").getNumberOfFiles());
		assertEquals(newestLeft, new UserPreferences(roll).getLastCapturedMediaId());

		pager.setCurrentItem(0);
		delete(roll, DialogInterface.BUTTON_POSITIVE);
		// Deleting index 0 of 2 keeps the pager at 0 with one item left, and the activity stays
		// open.
		assertEquals(0, pager.getCurrentItem());
		assertFalse(roll.isFinishing());
		// Deleting the last remaining item leaves no media, so the roll must close.
		delete(roll, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Media.getAllMedia().size());
		assertTrue(roll.isFinishing());
	}
}
