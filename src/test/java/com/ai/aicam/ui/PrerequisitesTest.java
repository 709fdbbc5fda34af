package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ai.aicam.Device;
import com.ai.aicam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Missing prerequisites never reach setup, so these cases can share one JVM. */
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
	public void storageWinsWhenBothAreMissing() {
		removeStorage();
		removeCamera();
		assertEquals(Device.app().getString(R.string.ErrorNoExternalStorage), errorShown());
	}
}
