package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Album;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Missing prerequisites stop a start before setup, so no case reads what another left in the app's
 * statics, and these cases can share one JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PrerequisitesTest {

	@Before
	public void prepare() {
		Device.prepare();
	}

	private String errorShown() {
		ViewFinderActivity activity = Robolectric.buildActivity(ViewFinderActivity.class).setup().get();
		TextView error = (TextView) activity.findViewById(R.id.errorMessageText);
		assertEquals(View.VISIBLE, ((View) error.getParent()).getVisibility());
		// with no camera behind the error screen the volume keys keep their default handling
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		return error.getText().toString();
	}

	private void removeStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
	}

	private void removeCamera() {
		shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
	}

	@Test
	public void noStorage() {
		removeStorage();
		assertEquals(Device.app().getString(R.string.ErrorNoExternalStorage), errorShown());
	}

	@Test
	public void noCamera() {
		removeCamera();
		assertEquals(Device.app().getString(R.string.ErrorNoCameras), errorShown());
	}

	@Test
	public void failedSetupShowsTheErrorAndLaterStartsSetUp() throws Exception {
		// the database can't be made where a plain file stands in for its folder
		File databases = Device.app().getDatabasePath("aiCamDB.db").getParentFile();
		databases.delete();
		Files.write(databases.toPath(), new byte[] { 1 });
		assertEquals(Device.app().getString(R.string.ErrorUnknown), errorShown());
		databases.delete();

		// nor can DCIM/Default where a link there leads below a plain file
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File blocker = new File(dcim.getParentFile(), "blocker");
		Files.write(blocker.toPath(), new byte[] { 1 });
		Path link = Files.createSymbolicLink(new File(dcim, "Default").toPath(), new File(blocker, "Default").toPath());
		Robolectric.buildActivity(ViewFinderActivity.class).setup();

		Files.delete(link);
		ViewFinderActivity activity = Device.launchViewFinder().get();
		assertEquals("Default", ((TextView) activity.findViewById(R.id.albumNameText)).getText().toString());
		assertEquals(new File(dcim, "Default").getAbsolutePath(), Album.getAlbum("Default").getPath());
	}

	@Test
	public void storageWinsWhenBothAreMissing() {
		removeStorage();
		removeCamera();
		assertEquals(Device.app().getString(R.string.ErrorNoExternalStorage), errorShown());
	}
}
