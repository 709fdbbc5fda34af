/*
 * Checks the one-time setup done by the first view finder launch. SetupManager reports setup
 * incomplete before the launch and complete after it. The database must hold both the Albums and
 * Media tables. A Default album must exist, backed by a DCIM/Default directory and shown on the
 * label. A second launch must reuse that album, so its id is compared with the first.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Album;
import com.ai.aicam.setup.SetupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Test
	public void firstLaunchSetsUpOnceAndShowsTheDefaultAlbum() {
		Device.prepare();
		assertFalse(new SetupManager(Device.app()).isSetupComplete());

		ViewFinderActivity activity = Device.launchViewFinder().get();

		assertTrue(new SetupManager(Device.app()).isSetupComplete());
		// Opened read-only so the check cannot change the tables it counts; a count of 2 needs
		// both names present.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				Device.app().getDatabasePath("aiCamDB.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, android.database.DatabaseUtils.longForQuery(db,
				"SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name IN ('Albums','Media')", null));
		db.close();
		Album album = Album.getAlbum("Default");
		// The album path must be under the public DCIM directory, and the directory itself must
		// exist, not only the row.
		File dcimDefault = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "Default");
		assertEquals(dcimDefault.getAbsolutePath(), album.getPath());
		assertTrue(dcimDefault.isDirectory());
		assertEquals("Default", ((TextView) activity.findViewById(R.id.albumNameText)).getText().toString());

		// a later launch skips setup: the one default album stays and no welcome state is needed
		ViewFinderActivity later = Device.launchViewFinder().get();
		assertEquals("Default", ((TextView) later.findViewById(R.id.albumNameText)).getText().toString());
		// An equal id means the second launch did not insert another Default album.
		assertEquals(album.getId(), Album.getAlbum("Default").getId());
	}
}
