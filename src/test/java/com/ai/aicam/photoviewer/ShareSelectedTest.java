package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareSelectedTest {

	/**
	 * Returns the inner send intent so each caller can check its type and streams.
	 */
	private static Intent share(PhotoGridActivity activity) {
		activity.findViewById(R.id.photoGridShareButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		return send;
	}

	@Test
	public void sharesTheSelectedFilesTypedByWhatTheyAre() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		Device.placeFile("Trips", "a.jpg", new byte[] { 1 });
		Device.placeFile("Trips", "b.mp4", new byte[] { 2 });
		PhotoGridActivity activity = PhotoGridTest.openGrid(viewFinder, "Trips");
		GridView grid = (GridView) activity.findViewById(R.id.photoGridMainGrid);
		// Which index holds the photo is read from the adapter rather than assumed.
		int photo = ((Media) grid.getAdapter().getItem(0)).getMediaType() == MediaType.Photo ? 0 : 1;
		Media photoMedia = (Media) grid.getAdapter().getItem(photo);

		// The long press selects only the photo, so exactly one URI is shared.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(photo), photo, photo);
		Intent send = share(activity);
		assertEquals("image/*", send.getType());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		assertEquals(Uri.fromFile(new File(photoMedia.getPath())), files.get(0));

		// Adding the video makes the selection mixed.
		shadowOf(grid).performItemClick(1 - photo);
		send = share(activity);
		assertEquals("*/*", send.getType());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		// Tapping the photo again deselects it, leaving only the video.
		shadowOf(grid).performItemClick(photo);
		assertEquals("video/*", share(activity).getType());
	}
}
