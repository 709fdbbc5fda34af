/*
 * Device.prepare runs before the lookup, so the activity starts on a device that already has
 * cameras, mounted storage and the service to bind. The activity is whichever one the package
 * manager resolves for the MAIN/LAUNCHER intent, loaded by name through reflection. The screen is
 * drawn from the decor view only after the preview callbacks have fired, and the output path is
 * relative to the working directory.
 */
package com.ai.aicam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ai.aicam.core.SmartCameraCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: resolves the launcher activity from the manifest, does the device's
 * part, brings the activity to resumed, writes the screen to target/screens/viewfinder.png and
 * prints the camera core's state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.prepare();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Device.app().getPackageName());
		ResolveInfo info = Device.app().getPackageManager().resolveActivity(launcher, 0);
		// Setting the class name makes the launch intent explicit, naming the resolved activity.
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class
				.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
		SmartCameraCore core = Device.showPreview(activity);

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; drawing into it needs the native
		// graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screens/viewfinder.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The state is only printed; nothing here is asserted.
		System.out.println(info.activityInfo.name + " resumed; camera core state: " + core.getCameraState().getState() + "; screen: "
				+ file.getAbsolutePath());
	}
}
