/*
 * Checks that tapping a grid item starts MediaFlipperActivity with the album's id and the tapped
 * position as intent extras.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Album;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenMediaTest {

	@Test
	public void tappingAnItemOpensTheViewerAtIt() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		Device.placeFile("Trips", "b.jpg", new byte[] { 2 });
		PhotoGridActivity activity = PhotoGridTest.openGrid(viewFinder, "Trips");

		shadowOf((GridView) activity.findViewById(R.id.photoGridMainGrid)).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaFlipperActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Album.getAlbum("Trips").getId(), intent.getIntExtra("albumId", -1));
		// "position" carries the tapped grid index, which is 1 for the second of the two items.
		assertEquals(1, intent.getIntExtra("position", -1));
	}
}
