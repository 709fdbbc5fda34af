/*
 * Tests the roll's rotate button on an 80x60 photo whose EXIF orientation starts at ROTATE_90. The
 * button is hidden on the video page and shown on the photo page. Each press rewrites the
 * orientation and reloads the page's bitmap. The test also checks that a missing file leaves the
 * button usable, and that the screen can be destroyed while a re-enable is pending.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ai.aicam.Device;
import com.ai.aicam.JpegCamera;
import com.ai.aicam.R;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotateTest {

	/**
	 * Pages are found by a tag equal to their index. The cast expects the page's image to be a
	 * BitmapDrawable.
	 */
	private static Bitmap shown(ViewPager pager, int page) {
		ImageView image = (ImageView) pager.findViewWithTag(page).findViewById(R.id.touchImageView);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** Rotates and returns the bitmap the page shows right after. */
	private static Bitmap rotate(final View button, ViewPager pager, int page) throws Exception {
		button.performClick();
		// The bitmap is captured straight after the click, before the clock is advanced.
		Bitmap shown = shown(pager, page);
		// Advances the main looper by one second, then waits for the button to be enabled again. A
		// second rotation therefore starts only after the first has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Device.waitUntil(() -> button.isEnabled());
		return shown;
	}

	@Test
	public void rotateTurnsTheExifOrientationAndReloadsTheImage() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		File photo = Device.placeFile("Trips", "a.jpg", JpegCamera.jpeg(80, 60));
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Device.placeFile("Trips", "b.mp4", new byte[] { 1 });
		ActivityController<MediaFlipperActivity> rollScreen = CameraRollTest.openRollScreen(viewFinder);
		MediaFlipperActivity roll = rollScreen.get();
		ViewPager pager = (ViewPager) roll.findViewById(R.id.pager);
		// The roll's order decides which page holds the photo, and the other page holds b.mp4.
		int photoPage = roll.mediaList.get(0).getMediaType() == MediaType.Photo ? 0 : 1;
		View button = roll.findViewById(R.id.photoViewerRotateButton);

		pager.setCurrentItem(1 - photoPage);
		assertEquals(View.GONE, button.getVisibility());
		pager.setCurrentItem(photoPage);
		assertEquals(View.VISIBLE, button.getVisibility());

		Bitmap shown = rotate(button, pager, photoPage);
		// From ROTATE_90, the first press writes UNDEFINED and the page shows the 80x60 image
		// unturned.
		assertEquals(String.valueOf(ExifInterface.ORIENTATION_UNDEFINED),
				new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION));
		assertEquals(80, shown.getWidth());
		assertEquals(60, shown.getHeight());

		shown = rotate(button, pager, photoPage);
		// The second press writes ROTATE_270, and the page shows a bitmap 60 wide and 80 tall.
		assertEquals(String.valueOf(ExifInterface.ORIENTATION_ROTATE_270),
				new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION));
		assertEquals(60, shown.getWidth());
		assertEquals(80, shown.getHeight());

		// a photo gone from its folder is not turned, and the button stays usable
		byte[] kept = Files.readAllBytes(photo.toPath());
		photo.delete();
		button.performClick();
		// With the file gone, the button must already be enabled right after the click.
		assertTrue(button.isEnabled());
		// Restores the original bytes so the next press acts on a real file.
		Files.write(photo.toPath(), kept);

		// the screen can close while the button waits to be enabled again
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		roll.finish();
		rollScreen.pause().stop().destroy();
		// Sleeping and then idling lets any delayed re-enable run after destroy. The test passes
		// if nothing is thrown.
		Thread.sleep(1000);
		Device.idle();
	}
}
