/*
 * Follows the file observer service from a launched viewfinder. The launch starts and binds the
 * service, and pausing the screen unbinds it. While it is unbound, files and folders written,
 * re-dated and deleted under DCIM show up as album and media rows. Each change is polled for with
 * Device.waitUntil, since the service finishes its work on other threads. The test ends by
 * checking that a rebind stops the watching and that a service no screen ever bound can be
 * destroyed.
 */
package com.ai.aicam.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ai.aicam.Device;
import com.ai.aicam.common.AiApplication;
import com.ai.aicam.common.DateTimeUtils;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;
import com.ai.aicam.photoviewer.FileObserverService;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FileObserverServiceTest {

	@Test
	public void unboundServiceSyncsDcimChangesIntoTheDatabase() throws Exception {
		Device.prepare();
		AiApplication app = Device.app();
		ActivityController<ViewFinderActivity> screen = Device.launchViewFinder();
		assertEquals(FileObserverService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(app.isServiceBound());
		assertNotNull(app.getFileSystemObserverService());

		screen.pause();
		Device.idle();
		// Pausing the screen drops the binding; idling lets that go through.
		assertFalse(app.isServiceBound());

		final File party = Device.placeFile("Party", "cake.jpg", new byte[] { 1 }).getParentFile();
		Device.waitUntil(() -> Album.getAlbum("Party") != null);
		// balloon.jpg is written only after the Party album exists and a short pause passes, so it
		// arrives as a new file in a folder the service already holds.
		Thread.sleep(300);
		final File photo = new File(party, "balloon.jpg");
		Files.write(photo.toPath(), new byte[] { 2 });
		Device.waitUntil(() -> Media.getMedia("balloon.jpg") != null);
		assertEquals(party.getPath(), Album.getAlbum("Party").getPath());

		final String anHourAgo = DateTimeUtils.getUtcDateString(new Date(photo.lastModified() - 3600000));
		// The expected string is built from the same shifted time before the file is changed, so
		// the database value must match it exactly.
		photo.setLastModified(photo.lastModified() - 3600000);
		Device.waitUntil(() -> anHourAgo.equals(Device.mediaDateModified("balloon.jpg")));

		photo.delete();
		Device.waitUntil(() -> Media.getMedia("balloon.jpg") == null);

		new File(party, "cake.jpg").delete();
		// Deleting the folder's last file and then the folder itself removes the album.
		party.delete();
		Device.waitUntil(() -> Album.getAlbum("Party") == null);

		new File(party.getParentFile(), ".thumbnails").mkdirs();
		Device.placeFile("Later", "x.jpg", new byte[] { 3 });
		Device.waitUntil(() -> Album.getAlbum("Later") != null);
		// A dot folder under DCIM is passed over, while the Later folder made after it still
		// becomes an album.
		assertEquals(null, Album.getAlbum(".thumbnails"));

		// of two equally named files, the deleted one takes only its own media along
		final File kept = Device.placeFile("Default", "z.jpg", new byte[] { 5 });
		Device.waitUntil(() -> Media.getAllMediaByStoragePath(kept.getPath()).size() == 1);
		final File gone = Device.placeFile("Later", "z.jpg", new byte[] { 6 });
		Device.waitUntil(() -> Media.getAllMediaByStoragePath(gone.getPath()).size() == 1);
		gone.delete();
		Device.waitUntil(() -> Media.getAllMediaByStoragePath(gone.getPath()).isEmpty());
		assertTrue(kept.exists());
		assertEquals(1, Media.getAllMediaByStoragePath(kept.getPath()).size());

		// once a screen binds again nothing under DCIM is watched, the folders made since included
		app.getFileSystemObserverService().onRebind(app.getFileObserverServiceIntent());
		Device.placeFile("Later", "y.jpg", new byte[] { 4 });
		Thread.sleep(1000);
		Device.idle();
		// After a second and an idle, the new file still has no media row.
		assertNull(Media.getMedia("y.jpg"));

		// a service that no screen ever bound stops cleanly
		Robolectric.buildService(FileObserverService.class).create().startCommand(0, 1).destroy();
	}
}
