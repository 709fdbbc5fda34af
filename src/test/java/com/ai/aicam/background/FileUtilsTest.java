/*
 * Pins the path helpers. The extension is the text after the last dot of the last segment, so a
 * folder has none, even under a dotted parent. Media types match case-sensitively: jpg gives Photo
 * and mp4 gives Video. getBaseFileName drops only the extension.
 */
package com.ai.aicam.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.aicam.common.FileUtils;
import com.ai.aicam.core.MediaType;

import org.junit.Test;

public class FileUtilsTest {

	@Test
	public void extensionsTellFilesFromFoldersAndPickTheMediaType() {
		assertEquals("jpg", FileUtils.getFileExt("/sdcard/DCIM/Trips/a.b.jpg"));
		assertEquals("", FileUtils.getFileExt("/sdcard/DCIM/Trips"));
		assertEquals("", FileUtils.getFileExt("/tmp/robolectric.x/DCIM/Trips"));
		assertEquals(MediaType.Photo, FileUtils.detectMediaType("/DCIM/Trips/a.jpg"));
		assertEquals(MediaType.Video, FileUtils.detectMediaType("/DCIM/Trips/a.mp4"));
		assertNull(FileUtils.detectMediaType("/DCIM/Trips/a.JPG"));
		assertNull(FileUtils.detectMediaType("/DCIM/Trips"));
		assertEquals("/DCIM/Trips/IMG_1", FileUtils.getBaseFileName("/DCIM/Trips/IMG_1.jpg"));
	}
}
