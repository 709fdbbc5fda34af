/*
 * Walks the settings panel, a SlidingUpPanelLayout over the view finder. An upward fling on the
 * preview or a tap on the bottom bar expands it, and a tap on the preview collapses it. Its
 * feedback and help items start activities or show quick help, with URIs from ReleaseConfig.
 * Feedback first starts the store URI. A browser is then registered for the web URI and activity
 * checking turned on, so the second click takes the browser route. The last part checks the order
 * in which back closes things.
 */
package com.ai.aicam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.config.ReleaseConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {

	@Test
	public void panelOpensOffersFeedbackAndHelpAndBackClosesInOrder() {
		Device.prepare();
		ViewFinderActivity activity = Device.launchViewFinder().get();
		Device.showPreview(activity);
		ShadowActivity shadow = shadowOf(activity);
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		View bottomBar = activity.findViewById(R.id.bottomBar);
		View preview = activity.findViewById(R.id.camera_preview);

		Device.fling(preview, 0, -200);
		assertTrue(panel.isExpanded());
		// Child 1 is VISIBLE while expanded and GONE while collapsed; meanwhile the bottom bar
		// fades to alpha 0 and stops taking clicks.
		assertEquals(View.VISIBLE, panel.getChildAt(1).getVisibility());
		assertEquals(0f, bottomBar.getAlpha(), 0);
		assertFalse(bottomBar.isClickable());
		// A tap on the preview collapses the panel and brings the bottom bar back to full alpha.
		Device.tap(preview, 10, 10);
		assertFalse(panel.isExpanded());
		assertEquals(View.GONE, panel.getChildAt(1).getVisibility());
		assertEquals(1f, bottomBar.getAlpha(), 0);
		// A tap at (160, 32) on the bottom bar expands the panel again.
		Device.tap(bottomBar, 160, 32);
		assertTrue(panel.isExpanded());

		// feedback opens the store, or the store's page in a browser when no store app is there
		activity.findViewById(R.id.giveFeedback).performClick();
		assertEquals(Uri.parse(ReleaseConfig.GooglePlayFeedbackUrlToOpenApp), shadow.getNextStartedActivity().getData());
		// Choosing feedback also collapses the panel.
		assertFalse(panel.isExpanded());
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(ReleaseConfig.GooglePlayFeedbackUrlToOpenBrowser));
		ResolveInfo browserInfo = new ResolveInfo();
		browserInfo.activityInfo = new ActivityInfo();
		browserInfo.activityInfo.packageName = "browser";
		browserInfo.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, browserInfo);
		// With checking on, a start fails for an intent nothing resolves, so only the registered
		// browser can take the second feedback click.
		shadowOf(Device.app()).checkActivities(true);
		activity.findViewById(R.id.giveFeedback).performClick();
		assertEquals(browser.getData(), shadow.getNextStartedActivity().getData());

		// help shows the quick help, whose link opens the help page
		activity.findViewById(R.id.getHelp).performClick();
		assertNotNull(activity.findViewById(R.id.quickHelpRoot));
		// Checking is turned off again so the help URL can start without a registered handler.
		shadowOf(Device.app()).checkActivities(false);
		activity.findViewById(R.id.quickHelpLink).performClick();
		assertEquals(Uri.parse(ReleaseConfig.helpUrl), shadow.getNextStartedActivity().getData());

		// back: the panel first, then the help, then the menu, then the screen
		Device.tap(bottomBar, 160, 32);
		// The bottom bar tap expands the panel again, so the first back has a panel to close while
		// quick help stays.
		activity.onBackPressed();
		assertFalse(panel.isExpanded());
		assertNotNull(activity.findViewById(R.id.quickHelpRoot));
		activity.onBackPressed();
		assertNull(activity.findViewById(R.id.quickHelpRoot));
		activity.findViewById(R.id.btnAlbumMenu).performClick();
		// Back closes the open album menu without finishing the activity; only the next back
		// finishes it.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.albumMenuContainer).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
