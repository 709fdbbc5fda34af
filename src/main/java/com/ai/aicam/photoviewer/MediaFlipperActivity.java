/*
 * Full-screen viewer that pages through media items in a ViewPager. It shows either every media
 * item ordered by id descending, or the items of one album chosen by the "albumId" intent extra.
 * onCreate reads the intent and builds the pager; in the all-media case it also starts a
 * background file-system scan that can replace the list and rebuild the adapter. Each page
 * selection cancels earlier image loads, loads a large tile at once and a full-screen bitmap two
 * seconds later. A toolbar with share, delete, rotate and gallery buttons slides in on tap and
 * hides itself after five seconds through a sleeping thread kept in the toolbar's tag. When the
 * activity finishes, onDestroy cancels pending work, clears the shared bitmap cache and drops view
 * references.
 */
package com.ai.aicam.photoviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.aicam.R;
import com.ai.aicam.common.AiApplication;
import com.ai.aicam.common.BitmapUtils;
import com.ai.aicam.common.DeleteDialogFragment;
import com.ai.aicam.common.DeviceStateHelper;
import com.ai.aicam.common.Orientation;
import com.ai.aicam.common.TransitionUtils;
import com.ai.aicam.common.UiUtils;
import com.ai.aicam.core.AdViewHelper;
import com.ai.aicam.core.BitmapLargerDrawableWorkerTask;
import com.ai.aicam.core.ImageSize;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.core.SmartCameraBitmapCache;
import com.ai.aicam.core.SmartCameraGlobals;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaFlipperActivity extends FragmentActivity {

	private static final String TEST_TAG = "MediaFlipperActivity";

	// class level field to get activity anywhere
	Activity _Activity = this;

	// Fields once state is maintained of media flipper activity
	private int _AlbumId; // id of album to be shown in flipper
	/**
	 * Derived from _AlbumId in initializeState; it picks the data source, the start page rule, the
	 * exit slide direction and whether the gallery button shows.
	 */
	boolean isShowingAlbum = false; // flag to check if is showing album
	/**
	 * Page to restore, -1 when none was given. It starts as the "position" extra, is refreshed
	 * from the pager in onPause and before sharing, and is passed to MediaAdapter whenever the
	 * adapter is rebuilt.
	 */
	private int savedIndex = -1;
	private int initialIndex;

	// View Fields of Media flipper activity
	private MediaAdapter adapter;
	/**
	 * Receives every touch on the pager through _FlipperOnTouchListener; its listener handles taps
	 * and the end-of-list fling.
	 */
	private GestureDetector _FlipperGestureDetector;
	private AiApplication app;
	private ViewPager viewPager;
	View adViewBar;
	TextView albumName;
	RelativeLayout toolbar;
	ImageButton rotateButton;
	ImageButton shareButton;
	ImageButton deleteButton;
	InterstitialAd interstitialAd;

	/**
	 * Black overlay kept at alpha 0 while viewing; fadeOutTheFadeView dims it just before the
	 * activity leaves, and onResume clears it again.
	 */
	private ImageView fadeView;

	/**
	 * List containing the media items; by default all photos are shown, if
	 * an album id is passed then the album's media is shown
	 */
	List<Media> mediaList;

	/**
	 * 
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title request must come before setContentView, which the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the activity view
		setContentView(R.layout.media_flipper);

		// Initialize app reference
		app = (AiApplication) this.getApplication();
		// A fresh bitmap cache is installed globally on each creation; onDestroy clears it when
		// finishing.
		SmartCameraGlobals.setBitmapCache(new SmartCameraBitmapCache(this));

		// Initialize controlls
		toolbar = (RelativeLayout) findViewById(R.id.photoViewerToolbar);
		// Hidden until the first tap; bringToFront keeps it drawn above the pager.
		toolbar.setVisibility(View.GONE);
		toolbar.bringToFront();

		viewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to five pages on each side of the current one built.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setPageMargin(5);

		// Reverse drawing order draws later pages first, so the page to the right lies beneath its
		// left neighbour, which the fade-and-shrink of DepthPageTransformer relies on.
		viewPager.setPageTransformer(true, new DepthPageTransformer());

		// share bar toolbar
		shareButton = (ImageButton) findViewById(R.id.photoViewerShareButton);
		deleteButton = (ImageButton) findViewById(R.id.photoViewerDeleteButton);
		galleryButton = findViewById(R.id.galleryBtn);
		rotateButton = (ImageButton) findViewById(R.id.photoViewerRotateButton);
		albumName = (TextView) findViewById(R.id.pagerAlbumName);
		adViewBar = findViewById(R.id.adViewBar);
		deleteButton.setOnClickListener(deleteButtonClick);
		shareButton.setOnClickListener(shareButtonClick);
		galleryButton.setOnClickListener(galleryButtonClick);
		rotateButton.setOnClickListener(rotateButtonClick);
		fadeView = (ImageView) findViewById(R.id.fadeView);
		// Fully transparent until the activity leaves.
		fadeView.getBackground().setAlpha(0);
		fadeView.bringToFront();

		_FlipperGestureDetector = new GestureDetector(getApplicationContext(), new GestureListenerFlipper());
		// Touches go to the gesture detector; the listener returns false so the pager still pages
		// on swipes.
		viewPager.setOnTouchListener(_FlipperOnTouchListener);
		viewPager.setOnClickListener(_FlipperOnClickListener);

		// Order matters: initializeState sets isShowingAlbum and savedIndex, which updateUI and
		// initializeFlipper read.
		initializeState();
		updateUI();

		// Initialize flipper
		initializeFlipper();
		// Initialize adview
		initializeAdView();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with activityStop in onStop so Google Analytics records this screen's visible
		// time.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

	}

	private void initializeAdView() {
		AdView adview = (AdView) findViewById(R.id.videoviewadView);

		AdViewHelper.initializeAdView(adview);

	}

	View.OnClickListener _FlipperOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			controlToolbarVisibility();
		}

	};

	/**
	 * Toggles the toolbar with a slide animation. A pending auto-hide thread is interrupted first,
	 * and showing starts a new five-second one, so the hide timer counts from the latest show.
	 */
	protected void controlToolbarVisibility() {
		stopToolbarThread();
		if (toolbar.getVisibility() == View.GONE || toolbar.getVisibility() == View.INVISIBLE) {
			toolbar.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(_Activity, R.anim.slide_down_toolbar);
			toolbar.startAnimation(animation);

			startToolbarThread();

		} else {
			toolbar.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(_Activity, R.anim.slide_up_toolbar);
			toolbar.startAnimation(animation);
		}
	}

	/**
	 * Starts a thread that sleeps five seconds and then hides the toolbar on the UI thread. An
	 * interrupt during the sleep ends the thread without hiding.
	 */
	private void startToolbarThread() {
		final Thread flipperThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(5000);

				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// onDestroy may have set toolbar to null while the thread slept.
						if (toolbar != null) {
							toolbar.setVisibility(View.GONE);
							Animation animation = AnimationUtils.loadAnimation(_Activity, R.anim.slide_up_toolbar);
							toolbar.startAnimation(animation);
						}

					}
				});

			}
		});

		// Replaces any earlier tag without interrupting that thread, so every caller runs
		// stopToolbarThread first.
		toolbar.setTag(flipperThread);
		flipperThread.start();
	}

	/**
	 * Interrupting a thread that has already finished has no effect, so a stale tag does no harm.
	 */
	private void stopToolbarThread() {

		Thread oldThread = (Thread) toolbar.getTag();
		if (oldThread != null) {
			oldThread.interrupt();
		}

	}

	/**
	 * Method used to fill all the fields when this page is started either for
	 * album or for photos
	 */
	private void initializeState() {

		Intent intent = getIntent();
		// -1 when no album id was passed, which selects the all-media mode.
		_AlbumId = intent.getIntExtra("albumId", -1);
		isShowingAlbum = _AlbumId != -1;
		// Page to open; -1 when absent, in which case the all-media mode opens on the last item.
		initialIndex = intent.getIntExtra("position", -1);
		savedIndex = initialIndex;
	}

	private void fadeOutTheFadeView() {
		// Alpha 150 of the 0–255 range dims the screen toward black before the leaving transition.
		fadeView.setBackgroundResource(R.drawable.black_image);
		fadeView.getBackground().setAlpha(150);
	}

	/**
	 * Initialize the flipper instance to flip from the starter set of photo
	 * uri's
	 */
	private void initializeFlipper() {

		// All-media mode shows the database list at once and then starts a scan that may replace
		// it; album mode reads the album's media with no scan.
		if (!isShowingAlbum) {

			mediaList = Media.getAllMediaOrderByIdDesc();

			CheckForFileSystemUpdateTask updateTask = new CheckForFileSystemUpdateTask();
			// Kept in the pager's tag so onDestroy can cancel it if it is still running.
			viewPager.setTag(updateTask);
			updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Album album = Album.getAlbumById(_AlbumId);
			mediaList = album.getAllMediaInAlbum();
		}

		setAdapterToFlipper();
	}

	/**
	 * Set adapter to flipper
	 */
	private void setAdapterToFlipper() {
		// Builds a new adapter for the current mediaList and picks the start page; an empty list
		// instead shows the no-images text and hides the pager and toolbar. Runs on create and
		// again when the scan finds changes.
		if (mediaList.size() > 0) {
			adapter = new MediaAdapter(this, mediaList, savedIndex);
			// Clearing the adapter first makes the pager drop its old pages before the new list is
			// attached.
			viewPager.setAdapter(null);
			viewPager.setAdapter(adapter);
			if (!isShowingAlbum) {
				// A saved index of 0 or more is used as is; otherwise the last item opens, e.g.
				// index 11 for 12 items.
				if (savedIndex >= 0) {
					viewPager.setCurrentItem(savedIndex);

				} else if (mediaList.size() != 0) {
					viewPager.setCurrentItem(mediaList.size() - 1);
				}

			} else {
				// Album mode clamps an index past the end to the last item: savedIndex 15 with 10
				// items opens item 9.
				if (savedIndex < mediaList.size()) {
					viewPager.setCurrentItem(savedIndex);
				} else {
					viewPager.setCurrentItem(mediaList.size() - 1);
				}
			}

			View noImages = findViewById(R.id.noImageText);
			// Runs before the page-change listener is attached, so the first page's album name is
			// set here.
			updateAlbumName(viewPager.getCurrentItem());
			noImages.setVisibility(View.GONE);
			viewPager.setOnPageChangeListener(pageChangeListener);
			viewPager.setVisibility(View.VISIBLE);
			controlVisibilityOfRotateButton();
		} else {
			View noImages = findViewById(R.id.noImageText);
			viewPager.setVisibility(View.GONE);
			noImages.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the smaller bitmap back into the view and evicts the file's full-screen bitmap from the
	 * memory cache, so a page left behind no longer holds a full-screen image in memory.
	 */
	private void replaceFullScreenImageWithMicro(ImageView imageview, Media media, ImageSize imageSize) {

		imageview.setImageBitmap(media.getBitmap(imageSize));

		SmartCameraGlobals.getBitmapCache().deleteFromMemoryCache(media.getMediaFile(), ImageSize.fullScreen);
		Log.d(TEST_TAG, "Replaced previous image with micro tile");

	}

	/**
	 * Timer thread and tasks for the page being viewed; each page selection and onDestroy cancel
	 * them before anything new starts.
	 */
	Thread fullscreenImageThread;
	BitmapLargerDrawableWorkerTask getLargeImageTask = null;
	BitmapLargerDrawableWorkerTask getFullScreenImageTask = null;

	/**
	 * Loads better images in steps for the selected page: a LargeTile task starts at once and, if
	 * the page stays selected for two seconds, a fullScreen task follows. Work still pending for
	 * the previous page is interrupted or cancelled first.
	 */
	private void getLargerImageAndSetIt(final int currentPageIndex) {

		// Interrupting the timer during its two-second sleep stops the full-screen load from ever
		// starting for the old page.
		if (fullscreenImageThread != null && fullscreenImageThread.isAlive()) {

			fullscreenImageThread.interrupt();
			fullscreenImageThread = null;
			Log.d(TEST_TAG, "Fullscreen image thread is cancelled.");
		}

		if (getFullScreenImageTask != null) {
			getFullScreenImageTask.cancel(true);

			Log.d(TEST_TAG, "Fullscreen imagetask is cancelled.");
		}

		// cancel returns false when the large task has already finished; the previous page then
		// holds a loaded image, which is swapped back to a micro tile and its full-screen bitmap
		// evicted.
		if (getLargeImageTask != null && currentPageIndex < mediaList.size()) {

			boolean cancelled = getLargeImageTask.cancel(true);
			Media previousMedia = getLargeImageTask._Media;
			ImageView previousImageView = getLargeImageTask._ImageViewReference.get();

			if (!cancelled) {
				replaceFullScreenImageWithMicro(previousImageView, previousMedia, ImageSize.microTile);
			} else {
				Log.d(TEST_TAG, "Large imagetask is cancelled.");
			}

		}

		// Page views are looked up by their Integer position tag; when that page is not built,
		// nothing is loaded.
		View currentView = viewPager.findViewWithTag(currentPageIndex);

		if (currentView != null) {
			Media currentMedia = mediaList.get(currentPageIndex);
			final ImageView imageView;
			if (currentMedia.getMediaType() == MediaType.Photo) {
				imageView = (ImageView) currentView.findViewById(R.id.touchImageView);

				imageView.setScaleType(ScaleType.CENTER_CROP);
			} else {
				imageView = ((ImageView) currentView.findViewById(R.id.videoThumblnailImageView));
			}

			// The adapter learns the new current item and any playing video is stopped before
			// loading begins.
			adapter.setCurrentMediaItem(currentMedia);

			adapter.tryStopCurrentlyPlayingVideo();

			getLargeImageTask = new BitmapLargerDrawableWorkerTask(imageView, currentMedia, ImageSize.LargeTile);
			getLargeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Log.d(TEST_TAG, "Largimagetask  is started.");

			fullscreenImageThread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// Two-second delay; an interrupt from the next page selection or from
						// onDestroy ends the thread here.
						Thread.sleep(2000);

					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}

					// Assigned from the timer thread; the next page selection and onDestroy read
					// this field to cancel it.
					getFullScreenImageTask = new BitmapLargerDrawableWorkerTask(imageView, currentMedia,
							ImageSize.fullScreen);
					getFullScreenImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					Log.d(TEST_TAG, "Fullscreenimage task  is started.");

				}
			});
			fullscreenImageThread.start();

			Log.d(TEST_TAG, "Fullscreenimage thread  is started.");
		}
	}

	OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int currentPageIndex) {

			if (adapter != null) {
				getLargerImageAndSetIt(currentPageIndex);
				controlVisibilityOfRotateButton();
			}

			updateAlbumName(viewPager.getCurrentItem());

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs only when the activity is actually finishing.
		if (isFinishing()) {

			if (fullscreenImageThread != null && fullscreenImageThread.isAlive()) {

				fullscreenImageThread.interrupt();
				fullscreenImageThread = null;
			}

			if (getFullScreenImageTask != null) {
				getFullScreenImageTask.cancel(true);
			}

			if (getLargeImageTask != null) {
				getLargeImageTask.cancel(true);
			}

			// The tag is null in album mode, where no scan is started.
			CheckForFileSystemUpdateTask pendingUpdateTask = (CheckForFileSystemUpdateTask) viewPager.getTag();
			if (pendingUpdateTask != null)
				pendingUpdateTask.cancel(true);

			// Both memory and disk cache objects are cleared, releasing the cache installed in
			// onCreate.
			SmartCameraGlobals.getBitmapCache().clearMemoryCache();
			SmartCameraGlobals.getBitmapCache().clearDiskCacheObject();

			resetViewPager();
			_Activity = null;
			_FlipperGestureDetector = null;
			_FlipperOnTouchListener = null;
			mediaList.clear();
			adViewBar = null;
			albumName = null;
			toolbar = null;
			rotateButton = null;
			shareButton = null;
			deleteButton = null;
			deleteButtonClick = null;
			shareButtonClick = null;
			rotateButtonClick = null;
			galleryButton = null;
			galleryButtonClick = null;

			System.gc();
		}
	}

	/**
	 * Scans the file system off the UI thread behind a non-cancellable progress dialog. When the
	 * scan reports changes, the full list is reloaded; otherwise an empty list comes back, and
	 * onPostExecute treats an empty result as nothing to change, keeping the current list and
	 * adapter.
	 */
	class CheckForFileSystemUpdateTask extends AsyncTask<Void, Void, List<Media>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("Updating Media...");
			super.onPreExecute();
		}

		ProgressDialog progressDialog;

		@Override
		protected List<Media> doInBackground(Void... params) {
			FileSystemSyncProvider fssp = new FileSystemSyncProvider(_Activity);
			fssp.scanFileSystem();
			if (fssp.getFoundChanges())
				return Media.getAllMediaOrderByIdDesc();
			else
				return new ArrayList<Media>();
		}

		@Override
		protected void onPostExecute(List<Media> result) {

			// Replaces the list and rebuilds the adapter; setAdapterToFlipper reuses savedIndex to
			// choose the page.
			if (result.size() > 0) {
				mediaList = result;
				setAdapterToFlipper();
			}

			hideProgressDialog();
			super.onPostExecute(result);
		}

		private void showProgressDialog(Object message) {
			progressDialog = new ProgressDialog(MediaFlipperActivity.this);
			progressDialog.setMessage(message.toString());
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}

		private void hideProgressDialog() {
			// Guarded so a dialog that is already closed is left alone.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.hide();
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Stops a playing video on back, otherwise closes the flipper
	 */
	@Override
	public void onBackPressed() {
		// While a video is playing, back only stops it. With no video view recorded, the overlay
		// is dimmed, the activity finishes and slides out: left in all-media mode, right in album
		// mode. Without an adapter the default back handling runs.
		if (adapter != null) {
			if (adapter._VideoViewPlaying != null) {
				if (adapter._VideoViewPlaying.isPlaying())
					adapter.tryStopCurrentlyPlayingVideo();
			} else {
				fadeOutTheFadeView();
				this.finish();
				if (!isShowingAlbum) {
					TransitionUtils.slideContentViewLeft(_Activity);
				} else {
					TransitionUtils.slideContentViewRight(_Activity);
				}
				super.onBackPressed();

			}
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * On touch listener of the flipper, passes touches to the gesture detector
	 */
	View.OnTouchListener _FlipperOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the event still reaches the ViewPager for paging.
			_FlipperGestureDetector.onTouchEvent(event);
			return false;
		}
	};

	/**
	 * Gesture Listener flipper of the slider
	 */
	private class GestureListenerFlipper implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// A fast leftward fling (velocityX below -1000 pixels per second) on the last item in
			// all-media mode closes the viewer with a left slide, as there is no next page.
			// Removing the touch listener stops further gestures during the exit.
			if (velocityX < -1000) {

				if (viewPager.getCurrentItem() == mediaList.size() - 1 && !isShowingAlbum) {

					fadeOutTheFadeView();
					viewPager.setOnTouchListener(null);
					_Activity.finish();

					TransitionUtils.slideContentViewLeft(_Activity);

				}

			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			Toast.makeText(_Activity, "long press from flipper", Toast.LENGTH_SHORT).show();
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		/**
		 * Performs the same toggle as controlToolbarVisibility, inline: the auto-hide thread is
		 * interrupted, then the toolbar is either shown with a new five-second hide thread or
		 * hidden. While the adapter records a video view, the tap is ignored and false is
		 * returned.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			boolean SingleTapResult = false;
			if (adapter._VideoViewPlaying == null) {
				Thread oldthread = (Thread) toolbar.getTag();
				if (oldthread != null) {
					oldthread.interrupt();
				}
				if (toolbar.getVisibility() == View.GONE || toolbar.getVisibility() == View.INVISIBLE) {
					toolbar.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(_Activity, R.anim.slide_down_toolbar);
					toolbar.startAnimation(animation);

					Thread flipperThread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {

								e.printStackTrace();
								return;
							}

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// Null after onDestroy.
									if (toolbar != null) {
										toolbar.setVisibility(View.GONE);
										Animation animation = AnimationUtils.loadAnimation(_Activity,
												R.anim.slide_up_toolbar);
										toolbar.startAnimation(animation);
									}

								}
							});

						}
					});
					toolbar.setTag(flipperThread);
					flipperThread.start();

				} else {
					toolbar.setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(_Activity, R.anim.slide_up_toolbar);
					toolbar.startAnimation(animation);
				}
				SingleTapResult = true;
			}

			return SingleTapResult;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Kept so a later rebuild of the adapter restores the same page.
		savedIndex = viewPager.getCurrentItem();
		// Balances the bindService in onResume; the connection object comes from the application.
		unbindService(app.getFileObserverServiceConnection());
	}

	/**
	 * Detaches the adapter and its page views so nothing built by the pager keeps referring to the
	 * media list after onDestroy.
	 */
	private void resetViewPager() {
		if (viewPager != null) {

			viewPager.removeAllViewsInLayout();
			viewPager.setAdapter(null);
			adapter = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		controlVisibilityOfRotateButton();
		// Re-enabled here because the share click disables it while the chooser is open.
		shareButton.setEnabled(true);
		fadeView.getBackground().setAlpha(0);

		// The file observer service is started and bound each time the screen resumes; onPause
		// unbinds it.
		startService(app.getFileObserverServiceIntent());
		bindService(app.getFileObserverServiceIntent(), app.getFileObserverServiceConnection(), BIND_NOT_FOREGROUND);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// onCreate does not call this, so the album name is placed by orientation only after a
		// configuration change.
		setAlbumNameLayoutForCurrentOrientation();

	}

	/**
	 * Landscape puts the album name at the top left below the toolbar; portrait puts it at the
	 * left above the ad bar. The margin on all four sides comes from
	 * UiUtils.getDimForCurrentDensity applied to 10. Any other orientation value leaves the params
	 * with no placement rules.
	 */
	private void setAlbumNameLayoutForCurrentOrientation() {

		Orientation orientation = DeviceStateHelper.getOrientation(getApplicationContext());

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int margin = UiUtils.getDimForCurrentDensity(getApplicationContext(), 10);

		switch (orientation) {
		case Landscape:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.BELOW, toolbar.getId());
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(margin, margin, margin, margin);
			break;
		case Portrait:
			params.addRule(RelativeLayout.ABOVE, R.id.adViewBar);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(margin, margin, margin, margin);
			break;

		}

		albumName.setLayoutParams(params);
	}

	/**
	 * Update album name
	 * 
	 * @param pos index of the media whose album name is shown
	 */
	private void updateAlbumName(int pos) {
		// Does nothing for a negative position or an empty list, and keeps the previous text when
		// the item or its album is null.
		if (pos >= 0 && mediaList.size() > 0) {
			Media media = mediaList.get(pos);
			if (media != null) {
				Album album = media.getAlbum();
				if (album != null)
					albumName.setText(album.getName());
			}
		}

	}

	View galleryButton;

	private void updateUI() {
		if (isShowingAlbum) {
			// Album mode hides the gallery button.
			galleryButton.setVisibility(View.GONE);
		}
	}

	View.OnClickListener shareButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			stopToolbarThread();
			startToolbarThread();
			// Stays disabled until onResume, so a second tap cannot open another chooser.
			shareButton.setEnabled(false);
			// Saved so the same page is restored after returning from the share target.
			savedIndex = viewPager.getCurrentItem();

			Intent share = new Intent(android.content.Intent.ACTION_SEND);

			Media media = mediaList.get(viewPager.getCurrentItem());
			File file = media.getMediaFile();

			// A file Uri of the media is shared, with an image or video MIME type by media type.
			Uri uri = Uri.fromFile(file);
			if (media.getMediaType() == MediaType.Photo) {
				share.setType("image/*");
			} else {
				share.setType("video/*");
			}

			share.putExtra(android.content.Intent.EXTRA_STREAM, uri);

			startActivity(Intent.createChooser(share, "Share Via"));
		}
	};

	DialogInterface.OnClickListener deleteDialogNegativeClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancelling re-enables the delete button that deleteButtonClick disabled.
			deleteButton.setEnabled(true);
		}
	};

	DialogInterface.OnClickListener deleteDialogPositiveClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			int currentPage;
			Media mediaToDelete;
			// Deletes the shown item, removes it from the list and moves to the previous page.
			// Example: deleting page 3 shows page 2; deleting page 0 stays at 0, which now holds
			// the former page 1.
			currentPage = viewPager.getCurrentItem();
			mediaToDelete = mediaList.get(currentPage);

			if (mediaToDelete != null) {
				mediaToDelete.delete();
			}

			int nextPage = 0;

			if (currentPage > 0) {
				nextPage = currentPage - 1;
			} else if (currentPage == 0) {
				nextPage = currentPage;
			}

			mediaList.remove(mediaToDelete);

			// The pager learns that its data shrank before the page change below.
			adapter.notifyDataSetChanged();

			viewPager.setCurrentItem(nextPage, true);
			updateAlbumName(viewPager.getCurrentItem());
			deleteButton.setEnabled(true);

			// The result tells the caller that media was deleted. The viewer closes once the list
			// is empty.
			_Activity.setResult(PhotoGridActivity.MEDIA_MODIFIED_REQUEST);
			if (mediaList.size() == 0) {
				_Activity.finish();
			}

		}
	};

	View.OnClickListener deleteButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Restarts the auto-hide timer so the toolbar stays up while the dialog opens.
			stopToolbarThread();
			startToolbarThread();

			// Disabled until a dialog button re-enables it, so only one dialog opens at a time.
			deleteButton.setEnabled(false);

			DeleteDialogFragment deleteDialog = new DeleteDialogFragment();

			// Not cancellable, so only the two buttons close it, and each of them re-enables the
			// delete button.
			deleteDialog.setCancelable(false);

			deleteDialog.setNegativeButtonClickListener(deleteDialogNegativeClickListener);
			deleteDialog.setNegativeButtonString(getString(R.string.cancel));
			deleteDialog.setPositiveButtonClickListener(deleteDialogPositiveClickListener);
			deleteDialog.setPositiveButtonString(getString(R.string.delete));

			FragmentManager fragmentManager = getSupportFragmentManager();

			deleteDialog.show(fragmentManager, "Delete");

		}
	};

	View.OnClickListener galleryButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dims the overlay, opens the album gallery and finishes this viewer.
			fadeOutTheFadeView();
			Intent in = new Intent(MediaFlipperActivity.this, AlbumGalleryActivity.class);
			startActivity(in);
			_Activity.finish();
		}
	};

	OnClickListener rotateButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rotates the current photo by rewriting its EXIF orientation, drops its cached
			// bitmaps, reloads the full-screen bitmap into the page and plays a rotate animation.
			// The button stays disabled until half a second after the animation ends.
			stopToolbarThread();
			startToolbarThread();

			int currentPageNum = viewPager.getCurrentItem();
			Media mediaToRotate = mediaList.get(currentPageNum);

			if (mediaToRotate != null) {

				try {
					// Disabled first so a second rotation cannot start before this one finishes.
					rotateButton.setEnabled(false);
					final View currentView = viewPager.findViewWithTag(currentPageNum);
					changeExifOrientation(mediaToRotate);

					SmartCameraBitmapCache cache = SmartCameraGlobals.getBitmapCache();
					// Cached bitmaps of the file are dropped so the reload reads the rewritten
					// file.
					cache.delete(mediaToRotate.getMediaFile());
					ImageView imageView = (ImageView) currentView.findViewById(R.id.touchImageView);
					imageView.setImageBitmap(null);
					cache.delete(mediaToRotate.getMediaFile());
					if (imageView != null)
						imageView.setImageBitmap(cache.getBitmap(mediaToRotate.getMediaFile(), ImageSize.fullScreen,
								MediaType.Photo));

					Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_rotate);
					// fillAfter keeps the view in the animation's end state.
					rotation.setFillAfter(true);

					rotation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							currentView.refreshDrawableState();

							// Re-enables the button after a 500 ms pause on a worker thread,
							// posting back to the UI thread.
							Thread rotateButtonThread = new Thread(new Runnable() {

								@Override
								public void run() {

									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {

										e.printStackTrace();
										return;
									}

									runOnUiThread(new Runnable() {
										@Override
										public void run() {

											// onDestroy may have cleared the button by now.
											if (rotateButton != null)
												rotateButton.setEnabled(true);
										}
									});

								}
							});

							rotateButtonThread.start();

						}
					});

					currentView.startAnimation(rotation);
					viewPager.refreshDrawableState();
				} catch (Exception e) {
					e.printStackTrace();
					// No animation will end to enable the button again.
					rotateButton.setEnabled(true);
				}

			}

		}
	};

	/**
	 * Control the visibility of rotate button If media type is video , rotate
	 * button is invisible
	 */
	private void controlVisibilityOfRotateButton() {
		// Videos hide the rotate button and other media show it; a page outside the list leaves it
		// unchanged.
		int currentPage = viewPager.getCurrentItem();
		int totalPages = mediaList.size();

		if (currentPage >= 0 && currentPage < totalPages) {
			if (mediaList.size() > 0) {
				Media mediaItem = mediaList.get(currentPage);
				if (mediaItem != null) {
					if (mediaItem.getMediaType() == MediaType.Video) {
						rotateButton.setVisibility(View.GONE);
					} else {
						rotateButton.setVisibility(View.VISIBLE);
					}
				}

			}
		}
	}

	/**
	 * Pages on the left or in the centre slide normally; the page to the right stays in place,
	 * fades and shrinks. Example: position 0.5 gives alpha 0.5, a translation of minus half a
	 * width and scale 0.7 + 0.3 × 0.5 = 0.85.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.7f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
										// Use the default slide transition when
										// moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
										// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Turns the stored orientation back by 90 degrees. BitmapUtils reads the EXIF tag as degrees,
	 * 0 is treated as 360 so that subtracting 90 gives 270 instead of -90, and the result is
	 * written back and saved. Example: 90 becomes 0, and 0 becomes 270. A missing or non-numeric
	 * tag makes parseInt throw, which reaches rotateButtonClick's catch.
	 */
	protected void changeExifOrientation(Media mediaToRotate) {
		try {
			ExifInterface exifEditor = new ExifInterface(mediaToRotate.getPath());
			String imageExifOrientation = exifEditor.getAttribute(ExifInterface.TAG_ORIENTATION);

			float orientationInDegrees = BitmapUtils.exifOrientationToDegrees(Integer
					.parseInt(imageExifOrientation));

			if (orientationInDegrees == 0) {
				orientationInDegrees = 360;
			}

			imageExifOrientation = String.valueOf(BitmapUtils.degreeToExifOrientation(orientationInDegrees - 90));

			exifEditor.setAttribute(ExifInterface.TAG_ORIENTATION, imageExifOrientation);
			exifEditor.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
			// The file was not rotated: rotateButtonClick's catch leaves the cache and view as
			// they are.
			throw new RuntimeException(e);
		}
	}

}
