/*
 * Exercises the album dialog opened by clicking the album label, with the live SmartCameraCore
 * behind it. Text in the name field filters the grid and switches the done button between Create
 * and Select. Clicking done, or submitting from the keyboard, creates or picks the album, closes
 * the dialog and updates both label and core. The cases run in one test because later steps need
 * earlier state: the created album, the photo taken into it, and the NewAlbum1 made by the quick
 * menu.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.core.SmartCameraCore;
import com.ai.aicam.dal.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumDialogTest {

	/**
	 * Clicks the label and runs Device.idle before fetching the latest dialog, so the dialog
	 * opened by that click is the one returned.
	 */
	private static Dialog open(ViewFinderActivity activity) {
		activity.findViewById(R.id.albumNameText).performClick();
		Device.idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void dialogFiltersCreatesAndSelectsAlbums() {
		Device.prepare();
		ActivityController<ViewFinderActivity> controller = Device.launchViewFinder();
		ViewFinderActivity activity = controller.get();
		SmartCameraCore core = Device.showPreview(activity);
		// The tap on the preview takes a photo into Default before the dialog is first opened.
		Device.tap(activity.findViewById(R.id.camera_preview), 50, 50);
		Device.idle();
		TextView label = (TextView) activity.findViewById(R.id.albumNameText);

		Dialog dialog = open(activity);
		// The label stays disabled while the dialog is open and is enabled again once an album is
		// chosen.
		assertFalse(label.isEnabled());
		GridView grid = (GridView) dialog.findViewById(R.id.albumDialogGridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Default", ((Album) grid.getAdapter().getItem(0)).getName());
		EditText name = (EditText) dialog.findViewById(R.id.albumName);
		Button done = (Button) dialog.findViewById(R.id.btnDone);
		assertFalse(done.isEnabled());

		// A name with a hyphen is rejected outright: the field is left empty rather than stripped
		// to the allowed letters.
		name.setText("Tri-ps");
		assertEquals("", name.getText().toString());
		// A prefix still matches Default, so the grid keeps one item, but the button says Create
		// because no album has exactly that name.
		name.setText("defa");
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Create", done.getText().toString());
		// Matching ignores case, so "default" selects the existing Default album.
		name.setText("default");
		assertEquals("Select", done.getText().toString());
		// Spaces and digits are allowed; nothing matches, so the grid's no-content text shows.
		name.setText("My Trips 2");
		assertTrue(done.isEnabled());
		assertEquals("Create", done.getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.albumGridNoContentText).getVisibility());

		// Create stores the album, makes it current in the core and writes it on the label.
		done.performClick();
		Device.idle();
		assertFalse(dialog.isShowing());
		assertEquals("My Trips 2", label.getText().toString());
		assertTrue(label.isEnabled());
		assertNotNull(Album.getAlbum("My Trips 2"));
		assertEquals("My Trips 2", core.getCurrentAlbum().getName());
		// a photo puts the new album first among those the dialog lists
		Device.tap(activity.findViewById(R.id.camera_preview), 50, 50);
		Device.idle();

		// an existing name selects that album
		dialog = open(activity);
		((EditText) dialog.findViewById(R.id.albumName)).setText("default");
		dialog.findViewById(R.id.btnDone).performClick();
		Device.idle();
		assertEquals("Default", core.getCurrentAlbum().getName());
		assertEquals("Default", label.getText().toString());

		// a filter typed before leaving the screen still picks the album the grid shows
		dialog = open(activity);
		((EditText) dialog.findViewById(R.id.albumName)).setText("defa");
		// Pausing and resuming keeps the dialog and its filter, so grid position 0 is still
		// Default.
		controller.pause().resume();
		GridView filtered = (GridView) dialog.findViewById(R.id.albumDialogGridView);
		filtered.performItemClick(filtered.getAdapter().getView(0, null, filtered), 0, 0);
		Device.idle();
		assertEquals("Default", core.getCurrentAlbum().getName());

		// an empty name gives the default album name
		activity.findViewById(R.id.btnAlbumMenu).performClick();
		// Auto first makes NewAlbum1 current, so Default below can only come from the empty name.
		activity.findViewById(R.id.btn_auto).performClick();
		assertEquals("NewAlbum1", label.getText().toString());
		dialog = open(activity);
		EditText emptyName = (EditText) dialog.findViewById(R.id.albumName);
		// NEXT does not submit and the dialog stays; DONE submits, and with an empty field it
		// picks Default.
		emptyName.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertTrue(dialog.isShowing());
		emptyName.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Device.idle();
		assertEquals("Default", label.getText().toString());
		assertEquals("Default", core.getCurrentAlbum().getName());

		// a dialog that comes back with the recreated screen offers to select or create
		open(activity);
		// Recreating the activity with the dialog open brings back a dialog whose title reads
		// Select album.
		controller.recreate();
		Device.idle();
		assertEquals("Select album", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle))
				.getText().toString());
	}
}
