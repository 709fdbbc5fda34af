/*
 * Shows the media of one album in a grid, with a multi-select mode whose toolbar deletes, shares
 * or moves the chosen items. The album id comes from the "albumId" intent extra. onCreate wires
 * the views and listeners, loads the album and builds the adapter. A long press enters selection
 * mode, while a tap either opens MediaFlipperActivity at that position or toggles that item's
 * selection. The adapter's set of selected indexes is read by the delete, share and move handlers
 * as positions into _MediaList. Delete and move run as background tasks that refresh the grid on
 * the UI thread and set the result MEDIA_MODIFIED_REQUEST. The same code coming back from the
 * flipper triggers a reload here.
 */
package com.ai.aicam.photoviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.aicam.R;
import com.ai.aicam.common.AiApplication;
import com.ai.aicam.common.AlbumGridDisplayMode;
import com.ai.aicam.common.DeleteDialogFragment;
import com.ai.aicam.common.FileUtils;
import com.ai.aicam.common.TransitionUtils;
import com.ai.aicam.common.VibrationUtils;
import com.ai.aicam.core.AdViewHelper;
import com.ai.aicam.core.AiException;
import com.ai.aicam.core.ExceptionType;
import com.ai.aicam.core.ImageSize;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.core.SmartCameraBitmapCache;
import com.ai.aicam.core.SmartCameraGlobals;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Implements AlbumDialogFinishListener so the move dialog can hand back the chosen album name
 * through onFinishAlbumDialog.
 */
public class PhotoGridActivity extends FragmentActivity implements
		AlbumDialog.AlbumDialogFinishListener {

	private static final String TEST_TAG = "PhotoGridActivity";

	/**
	 * setSelectionMode stores On and Off in the selectionMode field, but OnNoSelection only
	 * changes the toolbar layout and leaves the field as it was.
	 */
	private enum SelectionMode {
		On, Off, OnNoSelection
	}

	/**
	 * setToolbarMode maps each value to a set of button visibilities; invisible hides only the
	 * toolbar container and leaves the buttons untouched.
	 */
	private enum ToolbarMode {
		invisible, multiSelectOn, multiSelectOff, multiSelectOnNoSelection
	}

	/**
	 * Inner listeners and tasks reach the activity through this field; onDestroy nulls it once the
	 * activity is finishing.
	 */
	Activity _Activity = this;

	/**
	 * Stays -1 when the intent carries no "albumId", in which case _Album stays null and
	 * initializeGridView calls finish().
	 */
	int _AlbumId;
	Album _Album;
	/**
	 * Grid positions and the adapter's selected indexes are used as indexes into this list, so it
	 * must match what the adapter shows.
	 */
	List<Media> _MediaList;

	private GridView gridView;
	private PhotoGridAdapter adapter;

	SelectionMode selectionMode = SelectionMode.Off;
	boolean isSelection;

	ImageButton btnSelectAll;
	View toolbar;
	ImageButton btnDelete;
	ImageButton btnShare;
	Button btnCancel;
	ImageButton btnMove;
	View noPhotosText;
	TextView albumNameTextView;
	private ImageView fadeView;

	private AiApplication app;

	/**
	 * Used both as the request code when opening the flipper and as the result code this activity
	 * and the flipper report after changing media.
	 */
	static final int MEDIA_MODIFIED_REQUEST = 1;

	/**
	 * Enters selection mode only from Off, with a short vibration. It always selects the pressed
	 * item and shows the full toolbar. Returning true consumes the press so the item click
	 * listener does not also fire.
	 */
	AdapterView.OnItemLongClickListener gridItemOnLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (selectionMode == SelectionMode.Off) {
				setSelectionMode(SelectionMode.On);
				VibrationUtils.createShortVibration(getApplicationContext());
			}
			adapter.selectItem(position, view);
			setToolbarMode(ToolbarMode.multiSelectOn);

			return true;
		}
	};

	ImageView _Background;
	private View _RootView;

	/**
	 * Feeds every touch to the gesture detector for fling detection; returning false lets the grid
	 * still scroll and handle clicks.
	 */
	View.OnTouchListener _OnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			_GestureDetector.onTouchEvent(event);
			return false;
		}
	};

	private GestureDetector _GestureDetector;

	public View.OnClickListener albumHeadingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_Activity.finish();
		}
	};

	/**
	 * Hands each view leaving the screen to the adapter's recycleView.
	 */
	AbsListView.RecyclerListener recycleListener = new AbsListView.RecyclerListener() {
		@Override
		public void onMovedToScrapHeap(View view) {
			adapter.recycleView(view);
		}
	};

	/**
	 * Plays a scale-down animation on the tapped tile. Outside selection mode the tap opens the
	 * flipper. Inside it, the tap toggles the item and picks the toolbar layout by whether any
	 * selection remains.
	 */
	AdapterView.OnItemClickListener gridItemOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Animation scale_down = AnimationUtils.loadAnimation(_Activity,
					R.anim.scale_down);
			RelativeLayout albumThumbnailLayout = (RelativeLayout) view;
			albumThumbnailLayout.startAnimation(scale_down);
			if (selectionMode == SelectionMode.Off) {
				openAlbumRoll(_AlbumId, position);
			} else {
				adapter.toggleSelection(position, view);
				if (adapter.getSelectedIndexes().size() == 0) {
					setToolbarMode(ToolbarMode.multiSelectOnNoSelection);
				} else {
					setToolbarMode(ToolbarMode.multiSelectOn);
				}
			}
			// Keeps the adapter's all-selected flag in step with the count. With 5 items,
			// selecting the fifth sets it true, and toggling one off again (4 of 5) sets it false.
			if (adapter.getSelectedIndexes().size() == _MediaList.size()) {
				adapter.setAllItemsSelected(true);
			} else if (adapter.getSelectedIndexes().size() < _MediaList.size()) {
				adapter.setAllItemsSelected(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TEST_TAG, "onCreate");
		/* to fullscreen */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		/* no title bar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_grid);
		app = (AiApplication) getApplication();
		/* To clear cached object from the previous activity */
		if (SmartCameraGlobals.getBitmapCache() != null) {
			SmartCameraGlobals.getBitmapCache().clearMemoryCache();
			SmartCameraGlobals.getBitmapCache().clearDiskCacheObject();
		} else {
			SmartCameraGlobals.setBitmapCache(new SmartCameraBitmapCache(this));
		}

		_RootView = findViewById(R.id.photoGridRoot);
		// initialize the UI;
		gridView = (GridView) findViewById(R.id.photoGridMainGrid);
		btnSelectAll = (ImageButton) findViewById(R.id.photoGridSelectAllButton);
		toolbar = findViewById(R.id.photoGridToolbar);
		btnDelete = (ImageButton) findViewById(R.id.photoGridDeleteButton);
		btnShare = (ImageButton) findViewById(R.id.photoGridShareButton);
		btnCancel = (Button) findViewById(R.id.photoGridCancelButton);
		btnMove = (ImageButton) findViewById(R.id.photoGridMoveButton);
		noPhotosText = findViewById(R.id.photoGridNoContentText);
		albumNameTextView = (TextView) findViewById(R.id.photoGridAlbumNameText);
		_Background = (ImageView) findViewById(R.id.photoGridBackground);
		fadeView = (ImageView) findViewById(R.id.fadeView);
		// The overlay starts fully transparent and on top, so fadeOutTheFadeView can later dim
		// everything beneath it.
		fadeView.getBackground().setAlpha(0);
		fadeView.bringToFront();
		// initialize the listener
		setToolbarMode(ToolbarMode.multiSelectOff);

		btnCancel.setOnClickListener(cancelOnClickListener);
		btnDelete.setOnClickListener(deleteOnClickListener);
		btnSelectAll.setOnClickListener(selectAllOnClickListener);
		btnShare.setOnClickListener(shareOnClickListener);
		btnMove.setOnClickListener(moveOnClickListener);

		gridView.setOnItemClickListener(gridItemOnClickListener);
		gridView.setOnItemLongClickListener(gridItemOnLongClickListener);
		_AlbumId = getIntent().getIntExtra("albumId", -1);
		if (_AlbumId != -1) {
			_Album = Album.getAlbumById(_AlbumId);
		}
		// initialize the grid view;
		initializeGridView();

		// initialize ad view
		initializeAdView();

		// Runs after initializeGridView because it reads _Album, which is loaded just above.
		setBackground();
		// initialize touch listener
		_GestureDetector = new GestureDetector(getApplicationContext(),
				new GestureListenerPhotoGrid());

		// Attaching the touch listener to the root as well as the grid lets a fling be caught over
		// areas the grid does not cover.
		gridView.setOnTouchListener(_OnTouchListener);
		_RootView.setOnTouchListener(_OnTouchListener);
	}

	/**
	 * Uses the last media of the album as a full-screen backdrop on a light gray root; with 3
	 * items it picks index 2. With no media or no bitmap, the root turns dark gray and the image
	 * is hidden.
	 */
	private void setBackground() {
		Media topMedia = null;
		if (_Album != null) {
			List<Media> mediaList = _Album.getAllMediaInAlbum();
			if (mediaList.size() > 0) {
				topMedia = mediaList.get(mediaList.size() - 1);
			}
		}

		Bitmap toShow = null;

		if (topMedia != null) {
			toShow = topMedia.getBitmap(ImageSize.fullScreen);
		}

		if (toShow != null) {
			_RootView.setBackgroundColor(getResources().getColor(
					R.color.LightGray));
			_Background.setImageBitmap(toShow);
			_Background.setVisibility(View.VISIBLE);
		} else {
			_RootView.setBackgroundColor(getResources().getColor(
					R.color.DarkGray));
			_Background.setVisibility(View.GONE);
		}
	}

	/**
	 * Alpha 150 of 255 gives a partly dark black layer over the content while the exit transition
	 * plays; onResume resets it to 0.
	 */
	private void fadeOutTheFadeView() {
		fadeView.setBackgroundResource(R.drawable.black_image);
		fadeView.getBackground().setAlpha(150);
	}

	@Override
	public void onBackPressed() {
		// In selection mode, back only leaves selection mode and keeps the activity open.
		if (selectionMode == SelectionMode.On) {
			setSelectionMode(SelectionMode.Off);
		} else {
			fadeOutTheFadeView();
			finish();
			TransitionUtils.slideContentViewRight(PhotoGridActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TEST_TAG, "onResume");
		// Clears the dimming applied on the way out, so returning from the flipper shows the grid
		// undimmed.
		fadeView.getBackground().setAlpha(0);
		configureUi();
		// Re-applies the current mode. For Off, this also clears any selection held in the adapter
		// and replays the hide animation.
		setSelectionMode(selectionMode);

		// The service is started and bound on every resume, and onPause unbinds it, so bind and
		// unbind stay paired.
		startService(app.getFileObserverServiceIntent());
		bindService(app.getFileObserverServiceIntent(),
				app.getFileObserverServiceConnection(), Context.BIND_NOT_FOREGROUND);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TEST_TAG, "onPause");
		unbindService(app.getFileObserverServiceConnection());
	}

	private void configureUi() {
		// Only a loaded but empty list switches to the no-photos text; a null list falls through
		// to the branch that shows the grid.
		if (_MediaList != null && _MediaList.size() < 1) {
			toolbar.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			noPhotosText.setVisibility(View.VISIBLE);
		} else {
			toolbar.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			noPhotosText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the album's media afresh from Album on every call and builds a new adapter, so any
	 * earlier selection state is dropped. The move task and onActivityResult rely on this to
	 * reload.
	 */
	private void initializeGridView() {
		if (_Album != null) {
			_MediaList = _Album.getAllMediaInAlbum();
			albumNameTextView.setText(_Album.getName());
		} else {
			finish();
		}
		adapter = new PhotoGridAdapter(getApplicationContext(), _MediaList);
		gridView.setAdapter(adapter);
	}

	private void initializeAdView() {
		AdView adview = (AdView) findViewById(R.id.photoGridAdView);
		AdViewHelper.initializeAdView(adview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TEST_TAG, "onDestroy");
		// Resources are released only when the activity is really finishing, not when it is
		// destroyed for a configuration change.
		if (isFinishing()) {
			if (_MediaList != null) {
				_MediaList.clear();
			}
			resetGridView();
			adapter = null;
			_Activity = null;
			_Album = null;
			_Background = null;
			_GestureDetector = null;
			_OnTouchListener = null;
			_RootView = null;
			btnCancel = null;
			btnDelete = null;
			btnSelectAll = null;
			btnShare = null;
			toolbar = null;
			noPhotosText = null;
			SmartCameraGlobals.getBitmapCache().clearMemoryCache();
			SmartCameraGlobals.getBitmapCache().clearDiskCacheObject();
			System.gc();
		}
	}

	/**
	 * Detaching the adapter lets the grid drop its child views before a new adapter is set or the
	 * activity ends.
	 */
	private void resetGridView() {
		if (gridView != null) {
			gridView.removeAllViewsInLayout();
			gridView.setAdapter(null);
		}
	}

	/**
	 * Started for a result so that onActivityResult can reload the grid when the flipper reports
	 * changed media.
	 */
	private void openAlbumRoll(int _AlbumId, int position) {
		Intent i = new Intent(this, MediaFlipperActivity.class);
		i.putExtra("albumId", _AlbumId);
		i.putExtra("position", position);
		startActivityForResult(i, MEDIA_MODIFIED_REQUEST);
		TransitionUtils.slideContentViewLeft(PhotoGridActivity.this);
	}

	View.OnClickListener cancelOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setSelectionMode(SelectionMode.Off);
		}
	};
	/**
	 * When not all items are selected, the press selects all of them and shows the full toolbar.
	 * When all are already selected, it clears the selection and the toolbar drops to the
	 * no-selection layout.
	 */
	View.OnClickListener selectAllOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!adapter.isAllItemsSelected()) {
				adapter.toggleAllItemsSelected(gridView);
				setToolbarMode(ToolbarMode.multiSelectOn);
			} else {
				if ((adapter.isAllItemsSelected() == false)
						&& btnDelete.getVisibility() == View.VISIBLE) {
					adapter.selectAll(gridView);
					adapter.setAllItemsSelected(true);
				} else {
					adapter.toggleAllItemsSelected(gridView);
					setToolbarMode(ToolbarMode.multiSelectOnNoSelection);
				}
			}
		}
	};
	/**
	 * Runs on the thread pool executor rather than the default serial one, so it does not wait
	 * behind other queued tasks.
	 */
	DialogInterface.OnClickListener deleteDialogPositiveClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			new DeletePhotosAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	};
	/**
	 * Cancel does nothing here, leaving the current selection in place.
	 */
	DialogInterface.OnClickListener deleteDialogNegativeClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	/**
	 * Nothing is deleted until the user confirms in the dialog.
	 */
	View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DeleteDialogFragment deleteDialog = new DeleteDialogFragment();
			deleteDialog
					.setNegativeButtonClickListener(deleteDialogNegativeClickListener);
			deleteDialog.setNegativeButtonString(getString(R.string.cancel));
			deleteDialog
					.setPositiveButtonClickListener(deleteDialogPositiveClickListener);
			deleteDialog.setPositiveButtonString(getString(R.string.delete));
			FragmentManager fragmentManager = getSupportFragmentManager();
			deleteDialog.show(fragmentManager, "Delete");
		}
	};

	/**
	 * Shows a non-cancelable progress dialog and deletes each selected media in the background. It
	 * then removes those items from _MediaList, refreshes the grid, and reports
	 * MEDIA_MODIFIED_REQUEST.
	 */
	class DeletePhotosAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		List<Media> deleteMediaList = new ArrayList<Media>();

		@Override
		protected void onPreExecute() {
			showProgressDialog("Deleting Media...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HashSet<Integer> selectedIndexes = adapter.getSelectedIndexes();
			Iterator<Integer> iterator = selectedIndexes.iterator();
			while (iterator.hasNext()) {
				int i = iterator.next();
				Media m = _MediaList.get(i);
				if (m != null) {
					m.delete();
					deleteMediaList.add(m);
				}
			}
			// Items are removed from the list only after the loop, because removing inside it
			// would shift later positions and make the remaining selected indexes point at the
			// wrong media.
			_MediaList.removeAll(deleteMediaList);

			// View changes must happen on the main thread, and doInBackground runs off it, so the
			// refresh is posted with runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					setSelectionMode(SelectionMode.Off);
					configureUi();
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The background is recomputed because the deleted items may have included the last
			// one, which setBackground shows.
			_Activity.setResult(MEDIA_MODIFIED_REQUEST);
			setBackground();
			hideProgressDialog();
			super.onPostExecute(result);
		}

		private void showProgressDialog(Object message) {
			progressDialog = new ProgressDialog(PhotoGridActivity.this);
			progressDialog.setMessage(message.toString());
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		private void hideProgressDialog() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.hide();
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Request code for the share chooser; onActivityResult only acts on MEDIA_MODIFIED_REQUEST, so
	 * this result is not handled.
	 */
	int SHARE_REQUEST = 0;

	View.OnClickListener shareOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int numOfImages = 0;
			int numOfVideos = 0;
			HashSet<Integer> selectedIndexes = adapter.getSelectedIndexes();
			Iterator<Integer> iterator = selectedIndexes.iterator();
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			while (iterator.hasNext()) {
				int i = iterator.next();
				Media m = _MediaList.get(i);
				if (m.getMediaType() == MediaType.Photo) {
					numOfImages++;
				} else if (m.getMediaType() == MediaType.Video) {
					numOfVideos++;
				}

				if (m != null) {
					File f = m.getMediaFile();
					Uri uri = Uri.fromFile(f);
					imageUris.add(uri);
				}
			}

			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			String fileType = "";
			if (numOfImages == selectedIndexes.size()) {
				fileType = "image/*";
			} else if (numOfVideos == selectedIndexes.size()) {
				fileType = "video/*";
			} else {
				fileType = "*/*";
			}
			intent.setType(fileType);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

			// If no activity can take the chooser intent, the exception is caught and ignored, and
			// nothing is shown.
			try {
				startActivityForResult(Intent.createChooser(intent, "Share Via"),
						SHARE_REQUEST);
			} catch (ActivityNotFoundException ex) {

			}
		}
	};

	View.OnClickListener moveOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showAlbumDialog();
		}
	};

	/**
	 * Lists albums most recently updated first and opens the dialog in DIALOG_MOVE mode. The
	 * chosen name comes back through onFinishAlbumDialog.
	 */
	private void showAlbumDialog() {

		List<Album> albumList = Album.getAllAlbumsByLastUpdatedDesc();
		// Drops the current album so items cannot be moved into the album that holds them. It is
		// found by id: the list is read anew on each call and its order follows the last updates.
		for (int i = albumList.size() - 1; i >= 0; i--) {
			if (albumList.get(i).getId() == _AlbumId) {
				albumList.remove(i);
			}
		}
		AlbumDialog albumDialog = new AlbumDialog(
				AlbumGridDisplayMode.DIALOG_MOVE, albumList);
		albumDialog.show(getFragmentManager(), null);
	}

	/**
	 * Only onFling acts; the other callbacks return false or do nothing, so normal grid touches
	 * are unaffected.
	 */
	private class GestureListenerPhotoGrid implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Velocities are in pixels per second. A fling with velocityX 2500 and velocityY -800
			// leaves the screen, while a leftward one (velocityX -2500) or a steep one (velocityY
			// 2500) does not. The item click listener is removed so the same touch cannot also
			// open a photo while the activity finishes.
			if ((velocityX > 2000) && Math.abs(velocityY) < 2000) {
				/* To finish the activity */
				gridView.setOnItemClickListener(null);

				fadeOutTheFadeView();
				_Activity.finish();
				TransitionUtils.slideContentViewRight(_Activity);
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	@Override
	public void onFinishAlbumDialog(String AlbumNameText) {
		// An empty name starts no move.
		if (!AlbumNameText.isEmpty()) {
			new MovePhotosAsyncTask(AlbumNameText).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	/**
	 * Finds or creates the target album by name and copies each selected item into it. It then
	 * rebuilds the grid from the album store and reports MEDIA_MODIFIED_REQUEST.
	 */
	class MovePhotosAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		String albumNameText = new String();

		public MovePhotosAsyncTask(String AlbumNameText) {
			albumNameText = AlbumNameText;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Moving media to " + albumNameText
					+ "\nPlease wait...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Null when the album can neither be found nor created; then the a != null check below
			// skips every item and all sources stay in place.
			Album a = getAlbum(albumNameText);

			// _MediaList is not changed during this loop, only files are, so each selected index
			// still points at the item that was selected.
			HashSet<Integer> selectedIndexes = adapter.getSelectedIndexes();
			Iterator<Integer> iterator = selectedIndexes.iterator();
			while (iterator.hasNext()) {
				int i = iterator.next();
				Media m = _MediaList.get(i);
				if (m != null) {
					File mediaFile = m.getMediaFile();
					// The item is copied rather than renamed. Its bytes are written to a new media
					// in the target album and its modification time is kept. The file is scanned
					// so the media store lists the copy, and only then is the source deleted. A file
					// that can't be read stays where it is.
					byte[] bytes = getBytesFromFile(mediaFile);
					long lastModifiedTime = mediaFile.lastModified();
					if (a != null && bytes != null) {
						Media destination = a.CreateNewMedia(FileUtils
								.detectMediaType(m.getPath()));
						destination.writeContent(bytes);
						destination.save();
						destination.getMediaFile().setLastModified(
								lastModifiedTime);
						MediaScannerConnection.scanFile(
								PhotoGridActivity.this,
								new String[] { destination.getPath() }, null,
								null);
						m.delete();
					}

				}
			}

			// Rebuilding through initializeGridView re-reads the album, so moved items disappear
			// from the grid and the old adapter and its selection are replaced.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					resetGridView();
					initializeGridView();
					setSelectionMode(SelectionMode.Off);
					configureUi();

				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			_Activity.setResult(MEDIA_MODIFIED_REQUEST);
			hideProgressDialog();
			super.onPostExecute(result);
		}

		private void showProgressDialog(Object message) {
			progressDialog = new ProgressDialog(PhotoGridActivity.this);
			progressDialog.setMessage(message.toString());
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		private void hideProgressDialog() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.hide();
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * On stores the mode, shows the full toolbar with a slide-down animation and hides the album
	 * name. Off clears the selection and hides the toolbar with a slide-up animation.
	 */
	private void setSelectionMode(SelectionMode selectionMode) {
		switch (selectionMode) {
		case On:
			this.selectionMode = SelectionMode.On;
			setToolbarMode(ToolbarMode.multiSelectOn);
			Animation showAnimation = AnimationUtils.loadAnimation(_Activity,
					R.anim.slide_down_toolbar);
			toolbar.startAnimation(showAnimation);
			albumNameTextView.setVisibility(View.INVISIBLE);
			break;
		case Off:

			// deselectAll updates the grid's views, and the index set is then cleared as well, so
			// later delete, share or move calls see no stale positions.
			adapter.deselectAll(gridView);
			adapter.getSelectedIndexes().clear();
			this.selectionMode = SelectionMode.Off;
			setToolbarMode(ToolbarMode.multiSelectOff);
			Animation hideAnimation = AnimationUtils.loadAnimation(_Activity,
					R.anim.slide_up_toolbar);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The album name returns only once the toolbar has finished sliding away.
					albumNameTextView.setVisibility(View.VISIBLE);
				}
			});
			toolbar.startAnimation(hideAnimation);
			break;
		case OnNoSelection:
			setToolbarMode(ToolbarMode.multiSelectOnNoSelection);
			break;
		}
	}

	private void setToolbarMode(ToolbarMode toolbarMode) {
		switch (toolbarMode) {
		case invisible:
			toolbar.setVisibility(View.GONE);
			break;
		case multiSelectOn:
			toolbar.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			btnSelectAll.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			btnMove.setVisibility(View.VISIBLE);
			break;
		case multiSelectOff:
			toolbar.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnSelectAll.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			btnMove.setVisibility(View.GONE);
			break;
		// Delete, share and move need at least one item, so only select-all and cancel stay
		// visible.
		case multiSelectOnNoSelection:
			toolbar.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			btnSelectAll.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.GONE);
			btnMove.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Returns the album with this exact name, creating it when none exists. An empty name, or a
	 * failed creation (thrown as DbError and caught below), yields null after printing the stack
	 * trace.
	 */
	private Album getAlbum(String albumNameText) {
		Album a = null;
		try {
			if (!albumNameText.isEmpty()) {
				// check if the input matches with any existing album name
				a = Album.getAlbum(albumNameText);
				// if not create a new album with the input;
				if (a == null) {
					a = Album.addAlbum(albumNameText);
					if (a == null) {
						throw new AiException(ExceptionType.DbError);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return a;

	}

	/**
	 * Null when the file can't be read.
	 */
	private byte[] getBytesFromFile(File tempfile) {
		// The buffer is sized from the file length cast to int, and a single read call requests
		// that many bytes.
		int fileSize = (int) tempfile.length();
		byte[] mediaBytes = new byte[fileSize];
		try {
			BufferedInputStream buf = new BufferedInputStream(
					new FileInputStream(tempfile));
			buf.read(mediaBytes, 0, mediaBytes.length);
			buf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mediaBytes = null;
		} catch (IOException e) {
			e.printStackTrace();
			mediaBytes = null;
		}
		return mediaBytes;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TEST_TAG, "onActivityResult");
		// Reloads only when the flipper reports changed media. The result is passed on to this
		// activity's own caller, and the background is recomputed since the last item may have
		// changed.
		if (requestCode == MEDIA_MODIFIED_REQUEST
				&& resultCode == MEDIA_MODIFIED_REQUEST) {
			initializeGridView();
			setResult(MEDIA_MODIFIED_REQUEST);
			setBackground();
		}
	}

}
