/*
 * Takes the viewfinder tutorial through its album name, tap and quick help steps. At each step it
 * checks that step's views and its UserPreferences flag. It then relaunches the activity to show
 * that progress carries over between launches. A last launch shows that a finished tutorial shows
 * none of its views.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.configuration.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void stepsRunInOrderAreStoredAndAFinishedTutorialStaysHidden() {
		Device.prepare();
		ViewFinderActivity activity = Device.launchViewFinder().get();
		// This one preferences object is also read after the later launches, so it sees flags that
		// those activities set.
		UserPreferences preferences = new UserPreferences(activity);
		View border = activity.findViewById(R.id.albumNameTextBlinkingBorder);
		assertEquals(View.VISIBLE, border.getVisibility());
		assertNotNull(border.getAnimation());

		// Opening the album menu and picking auto finishes the album-name step. It hides the
		// blinking border and brings up the tap step's overlay.
		activity.findViewById(R.id.btnAlbumMenu).performClick();
		activity.findViewById(R.id.btn_auto).performClick();
		assertEquals(View.GONE, border.getVisibility());
		assertTrue(preferences.getIsTutAlbumNameComplete());
		assertNotNull(activity.findViewById(R.id.tutTouchRoot));

		Device.tap(activity.findViewById(R.id.camera_preview), 50, 50);
		// After the tap and idle, the tap overlay is gone and quick help shows, but the whole
		// tutorial is not yet complete.
		Device.idle();
		assertNull(activity.findViewById(R.id.tutTouchRoot));
		assertTrue(preferences.getIsTutTapComplete());
		assertFalse(preferences.getIsTutorialComplete());
		assertNotNull(activity.findViewById(R.id.quickHelpRoot));

		// a later launch goes on with the step that is left
		ViewFinderActivity later = Device.launchViewFinder().get();
		// Finished steps stay hidden on a new launch, so only quick help remains.
		assertEquals(View.GONE, later.findViewById(R.id.albumNameTextBlinkingBorder).getVisibility());
		assertNull(later.findViewById(R.id.tutTouchRoot));
		View help = later.findViewById(R.id.quickHelpRoot);
		help.performClick();
		assertNull(later.findViewById(R.id.quickHelpRoot));
		assertTrue(preferences.getIsTutSwipeComplete());
		// The tutorial flag is only checked after showPreview on this activity.
		Device.showPreview(later);
		assertTrue(preferences.getIsTutorialComplete());

		ViewFinderActivity done = Device.launchViewFinder().get();
		assertEquals(View.GONE, done.findViewById(R.id.albumNameTextBlinkingBorder).getVisibility());
		assertNull(done.findViewById(R.id.tutTouchRoot));
		assertNull(done.findViewById(R.id.quickHelpRoot));
	}
}
