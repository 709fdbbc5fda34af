/*
 * Checks the quick album menu on the view finder: its button shows the menu, auto creates and
 * selects a numbered NewAlbum album and hides the menu, and default switches back to Default. The
 * counter behind the numbering is kept in UserPreferences. The last part checks that in video mode
 * the timer is hidden while the menu is open.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.configuration.UserPreferences;
import com.ai.aicam.core.SmartCameraCore;
import com.ai.aicam.dal.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickAlbumMenuTest {

	@Test
	public void autoNumbersNewAlbumsAndDefaultReturnsToTheDefaultAlbum() {
		Device.prepare();
		ViewFinderActivity activity = Device.launchViewFinder().get();
		SmartCameraCore core = Device.showPreview(activity);
		TextView label = (TextView) activity.findViewById(R.id.albumNameText);
		View menu = activity.findViewById(R.id.albumMenuContainer);
		View menuButton = activity.findViewById(R.id.btnAlbumMenu);

		menuButton.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Auto closes the menu and both creates the album and shows it on the label.
		activity.findViewById(R.id.btn_auto).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals("NewAlbum1", label.getText().toString());
		assertNotNull(Album.getAlbum("NewAlbum1"));

		menuButton.performClick();
		// A second auto gives NewAlbum2, so the number advances by one per call and is stored as
		// the string "2".
		activity.findViewById(R.id.btn_auto).performClick();
		assertEquals("NewAlbum2", label.getText().toString());
		assertEquals("NewAlbum2", core.getCurrentAlbum().getName());
		assertEquals("2", new UserPreferences(activity).getNewAlbumNumber());

		// in video mode the timer steps aside while the menu is open
		activity.findViewById(R.id.btn_capture_mode).performClick();
		// Looked up after the switch to video mode; opening the menu makes it INVISIBLE and
		// choosing default makes it VISIBLE again.
		View timer = activity.findViewById(R.id.timertv);
		menuButton.performClick();
		assertEquals(View.INVISIBLE, timer.getVisibility());
		activity.findViewById(R.id.btn_default).performClick();
		assertEquals(View.VISIBLE, timer.getVisibility());
		assertEquals("Default", label.getText().toString());
		assertEquals("Default", core.getCurrentAlbum().getName());
	}
}
