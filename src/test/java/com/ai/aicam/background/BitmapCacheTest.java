/*
 * Walks one photo through the bitmap cache held by SmartCameraGlobals. A media row is made for a
 * DCIM file tagged with an EXIF rotation, and its small tile is decoded. The tile is then served
 * again from memory, written to disk, read back once the memory cache is cleared, and removed
 * along with the file when the media is deleted. The test then checks key folding, sample sizes
 * for a few image sizes, and how the BitmapUtils rotate helpers treat an upright image, a missing
 * file and bytes that are not a JPEG.
 */
package com.ai.aicam.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.ai.aicam.Device;
import com.ai.aicam.JpegCamera;
import com.ai.aicam.common.BitmapInfo;
import com.ai.aicam.common.BitmapUtils;
import com.ai.aicam.core.ImageSize;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.core.SmartCameraBitmapCache;
import com.ai.aicam.core.SmartCameraGlobals;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {

	@Test
	public void tilesAreDecodedRotatedAndKeptInMemoryAndOnDiskUntilTheMediaGoes() throws Exception {
		Device.prepare();
		Device.launchViewFinder();
		File photo = Device.placeFile("Trips", "big.jpg", JpegCamera.jpeg(400, 300));
		ExifInterface exif = new ExifInterface(photo.getPath());
		// ROTATE_90 turns the decoded tile, which is why the expected width and height are swapped
		// relative to the 400x300 file.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Album trips = Album.addAlbum("Trips");
		Media media = trips.CreateNewMedia(MediaType.Photo, photo.getPath());
		media.save();
		SmartCameraBitmapCache cache = SmartCameraGlobals.getBitmapCache();

		// a 96 px tile halves the 400x300 photo once, then turns it by its EXIF 90 degrees
		Bitmap tile = media.getBitmap(ImageSize.SMALLTILE);
		assertEquals(150, tile.getWidth());
		assertEquals(200, tile.getHeight());
		// assertSame shows that the second call is served from memory rather than decoded again.
		assertSame(tile, media.getBitmap(ImageSize.SMALLTILE));

		final File onDisk = new File(Device.app().getExternalCacheDir(),
				"smartcamcache/" + cache.getKey(photo, ImageSize.SMALLTILE) + ".0");
		// The disk copy is written away from the main thread, so the test polls for the file
		// before clearing memory.
		Device.waitUntil(() -> onDisk.exists());
		cache.clearMemoryCache();
		Bitmap fromDisk = media.getBitmap(ImageSize.SMALLTILE);
		// A different instance of the same size shows this bitmap came from the disk entry.
		assertNotSame(tile, fromDisk);
		assertEquals(150, fromDisk.getWidth());
		assertEquals(200, fromDisk.getHeight());

		media.delete();
		// Deleting the media takes both the cached tile and the photo file with it.
		assertFalse(onDisk.exists());
		assertFalse(photo.exists());

		// keys fold folder and file names and the size; the sample size stays a power of two
		assertEquals("mytripimg01mediumtile",
				cache.getKey(new File("/x/My Trip/IMG.01.jpg"), ImageSize.MediumTile));
		BitmapInfo info = new BitmapInfo();
		info.width = 4000;
		info.height = 3000;
		// For the 4000x3000 image, an 800x1200 request gives 2 and a 150x150 request gives 16. An
		// image of 100x80, already under the request, gets 1 and is decoded at full size.
		assertEquals(2, BitmapUtils.calculateSampleSize(info, 800, 1200, 1));
		assertEquals(16, BitmapUtils.calculateSampleSize(info, 150, 150, 1));
		info.width = 100;
		info.height = 80;
		assertEquals(1, BitmapUtils.calculateSampleSize(info, 150, 150, 1));
		// A path with no file behind it reads as rotation 0.
		assertTrue(BitmapUtils.getRotationForImage(new File(photo.getParent(), "none.jpg").getPath()) == 0);

		// rewriting in place keeps the image when there is nothing to turn, and an undecodable file
		File upright = Device.placeFile("Trips", "upright.jpg", JpegCamera.jpeg(40, 30));
		// With 0 degrees the image is still 40 px wide afterwards.
		BitmapUtils.rotateAndSaveImage(upright.getPath(), 0);
		assertEquals(40, BitmapUtils.rotateImage(upright.getPath(), 0).getWidth());
		File broken = Device.placeFile("Trips", "broken.jpg", new byte[] { 1, 2, 3 });
		BitmapUtils.autoRotateImageAndSave(broken.getPath());
		// The three bytes cannot be decoded, and the file keeps its original length.
		assertEquals(3, broken.length());
	}
}
