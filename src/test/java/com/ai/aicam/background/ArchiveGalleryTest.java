/*
 * Starts the archive Gallery activity through its full lifecycle and checks that nothing is put in
 * its window's content frame.
 */
package com.ai.aicam.background;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import archive.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveGalleryTest {

	@Test
	public void opensAnEmptyWindow() {
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		ViewGroup content = (ViewGroup) gallery.findViewById(android.R.id.content);
		assertEquals(0, content.getChildCount());
	}
}
