package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareCurrentTest {

	@Test
	public void sharesTheItemOnScreen() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		Device.placeFile("Trips", "b.mp4", new byte[] { 2 });
		MediaFlipperActivity roll = CameraRollTest.openRoll(viewFinder);
		ViewPager pager = (ViewPager) roll.findViewById(R.id.pager);

		// Both pages are visited, so the photo and the video are each covered whatever order the
		// roll uses.
		for (int page = 0; page < 2; page++) {
			pager.setCurrentItem(page);
			Media current = roll.mediaList.get(page);
			roll.findViewById(R.id.photoViewerShareButton).performClick();
			assertFalse(roll.findViewById(R.id.photoViewerShareButton).isEnabled());
			Intent chooser = shadowOf(roll).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			// The stream URI must point at the file of the page being shown.
			assertEquals(Uri.fromFile(new File(current.getPath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals(current.getMediaType() == MediaType.Photo ? "image/*" : "video/*", send.getType());
			// The button is re-enabled by hand because the test never comes back from the chooser.
			roll.findViewById(R.id.photoViewerShareButton).setEnabled(true);
		}
	}
}
