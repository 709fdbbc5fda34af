/*
 * Drives the camera roll's video page on a simulated device: one tiny clip is placed in an album,
 * the roll is opened from the view finder, and the first page's play button, VideoView and
 * thumbnail are checked. Playback is started three times and ended each time by a different route:
 * back press, completion callback, then error callback. assertStopped checks the same page state
 * after each. The error route must also hand the clip to an outside viewer through an ACTION_VIEW
 * intent.
 */
package com.ai.aicam.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.ai.aicam.Device;
import com.ai.aicam.R;
import com.ai.aicam.dal.Media;
import com.ai.aicam.ui.ViewFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

	/**
	 * A stopped page shows the thumbnail and play button again and hides the VideoView as
	 * INVISIBLE, not GONE.
	 */
	private static void assertStopped(View page) {
		assertEquals(View.VISIBLE, page.findViewById(R.id.videoThumblnailImageView).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.playVideoImageButton).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.videoView1).getVisibility());
	}

	@Test
	public void playButtonPlaysInlineAndBackCompletionOrErrorEndIt() throws Exception {
		Device.prepare();
		ViewFinderActivity viewFinder = Device.launchViewFinder().get();
		// A one-byte body is enough, since only the path given to the VideoView and its shadow
		// state are checked, never the content.
		Device.placeFile("Trips", "clip.mp4", new byte[] { 1 });
		MediaFlipperActivity roll = CameraRollTest.openRoll(viewFinder);
		ViewPager pager = (ViewPager) roll.findViewById(R.id.pager);
		// Tag 0 finds the page for position 0, the same item read as clip from mediaList.
		View page = pager.findViewWithTag(0);
		VideoView video = (VideoView) page.findViewById(R.id.videoView1);
		ShadowVideoView shadowVideo = shadowOf(video);
		Media clip = roll.mediaList.get(0);

		page.findViewById(R.id.playVideoImageButton).performClick();
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.videoThumblnailImageView).getVisibility());
		assertEquals(clip.getPath(), shadowVideo.getVideoPath());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

		// While a video plays, back only stops it: the activity must not be finishing.
		roll.onBackPressed();
		assertFalse(roll.isFinishing());
		assertEquals(ShadowVideoView.STOP, shadowVideo.getCurrentVideoState());
		assertStopped(page);

		page.findViewById(R.id.playVideoImageButton).performClick();
		// The shadow's stored listeners are called directly to end playback without a real player.
		shadowVideo.getOnCompletionListener().onCompletion(null);
		assertStopped(page);

		page.findViewById(R.id.playVideoImageButton).performClick();
		// An error callback stops the page and also starts an outside viewer for the clip, read
		// below as the next started activity.
		shadowVideo.getOnErrorListener().onError(null, 1, 0);
		assertStopped(page);
		Intent external = shadowOf(roll).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("video/mp4", external.getType());
		assertEquals(clip.getPath(), external.getData().toString());
	}
}
