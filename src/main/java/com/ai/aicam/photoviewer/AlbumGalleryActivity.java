/*
 * Shows the albums stored in the database as a grid, filters them by the search query, opens a
 * tapped album in PhotoGridActivity and closes the screen on a fast rightward fling. onCreate
 * wires the listeners, sets the background from the last captured media and fills the grid; on a
 * fresh launch it also starts CheckForFileSystemUpdateTask, whose result replaces the album lists
 * only when the scan reports changes. _AllAlbumsList holds the full list and _AlbumList the one
 * bound to the grid, and item clicks index into _AlbumList, so the two must stay in step with the
 * adapter. onResume starts and binds the file observer service, onPause unbinds it, and onDestroy
 * cancels a pending scan and clears the bitmap cache.
 */
package com.ai.aicam.photoviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.ai.aicam.R;
import com.ai.aicam.common.AiApplication;
import com.ai.aicam.common.AlbumGridDisplayMode;
import com.ai.aicam.common.TransitionUtils;
import com.ai.aicam.configuration.UserPreferences;
import com.ai.aicam.core.AdViewHelper;
import com.ai.aicam.core.BitmapWorkerTask;
import com.ai.aicam.core.ImageSize;
import com.ai.aicam.core.SmartCameraBitmapCache;
import com.ai.aicam.core.SmartCameraGlobals;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlbumGalleryActivity extends Activity {

    private static final String TEST_TAG = "AlbumGalleryActivity";

    /**
     * Used both as the request code and as the result code that PhotoGridActivity must return, so
     * the grid is reloaded only when both equal 1.
     */
    static final int ALBUMS_MODIFIED_REQUEST = 1;

    Activity _Activity = this;
    ImageView _Background;
    View _Heading;
    View _NoAlbumsText;

    /**
     * Albums currently bound to the grid; item click positions index into this list, so it must be
     * replaced whenever a new adapter is set.
     */
    List<Album> _AlbumList;
    View _RootView;
    /**
     * Full unfiltered album list; every search filters from this list, never from _AlbumList, so
     * narrowing and widening a query both work.
     */
    List<Album> _AllAlbumsList;
    AlbumAdapter _Adapter;
    GridView _GridView;
    SearchView _SearchView;
    GestureDetector _GridViewGestureListener;

    SearchView.OnCloseListener _SearchClosedListener = new SearchView.OnCloseListener() {

        @Override
        public boolean onClose() {
            _Heading.setVisibility(View.VISIBLE);
            // Only the list reference is restored here, the grid is not rebuilt; returning false
            // leaves the SearchView to clear and collapse itself.
            _AlbumList = _AllAlbumsList;

            return false;
        }
    };

    View.OnFocusChangeListener _SearchFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus does not show the heading again; onClose and onResume restore it.
            if (hasFocus)
                _Heading.setVisibility(View.INVISIBLE);

        }
    };
    SearchView.OnQueryTextListener _SearchQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The old adapter is dropped first because initializeGridView sets a new one only for
            // a non-empty list; a query such as "xyz" matching nothing leaves the grid without an
            // adapter and configureUi shows the no-albums text.
            resetGridView();
            _AlbumList = filterListOfAlbum(_AllAlbumsList, query);
            initializeGridView(_AlbumList);
            // Clearing focus hides the keyboard; returning true marks the submit as handled.
            _SearchView.clearFocus();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            resetGridView();
            _AlbumList = filterListOfAlbum(_AllAlbumsList, newText);
            initializeGridView(_AlbumList);

            // Returning false lets the SearchView run its default action of showing suggestions.
            return false;
        }
    };
    View.OnTouchListener _GridViewOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            _GridViewGestureListener.onTouchEvent(event);
            // Every touch is fed to the gesture detector, and returning false keeps the grid's own
            // scrolling and item clicks working.
            return false;
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            Animation scale_down = AnimationUtils.loadAnimation(_Activity, R.anim.scale_down);
            // The cast requires the root of each album item view to be a RelativeLayout.
            RelativeLayout albumThumbnailLayout = (RelativeLayout) view;
            albumThumbnailLayout.startAnimation(scale_down);
            Intent in = new Intent(AlbumGalleryActivity.this, PhotoGridActivity.class);
            Album album = _AlbumList.get(position);
            in.putExtra("albumId", album.getId());
            // indexOf returns the first equal album, which is the tapped position unless an equal
            // album appears earlier in the list.
            in.putExtra("albumIndex", _AlbumList.indexOf(album));
            // Started for a result so onActivityResult can reload the albums when the child
            // reports changes.
            startActivityForResult(in, ALBUMS_MODIFIED_REQUEST);
            TransitionUtils.slideContentViewLeft(_Activity);
        }
    };
    private AiApplication app;
    private ImageView fadeView;
    /**
     * When a thumbnail view is scrapped for reuse, the BitmapWorkerTask stored as its tag is
     * cancelled with interruption and the bitmap is removed, so the recycled view does not keep
     * the old image while loading another.
     */
    AbsListView.RecyclerListener recyclerListener = new AbsListView.RecyclerListener() {

        @Override
        public void onMovedToScrapHeap(View view) {

            ImageView imgView = (ImageView) view.findViewById(R.id.albumThumbnailImage);
            if (imgView != null) {
                BitmapWorkerTask task = (BitmapWorkerTask) imgView.getTag();
                if (task != null) {
                    task.cancel(true);
                }

                imgView.setImageBitmap(null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TEST_TAG, "onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_grid);
        app = (AiApplication) this.getApplication();

        // The shared bitmap cache is created only on a fresh launch; when restoring from saved
        // state, whatever cache SmartCameraGlobals holds is kept.
        if(savedInstanceState == null){
            SmartCameraGlobals.setBitmapCache( new SmartCameraBitmapCache(this));
        }

        _GridView = (GridView) findViewById(R.id.albumGridGridView);
        _SearchView = (SearchView) findViewById(R.id.albumGridSearchView);
        _SearchView.setIconifiedByDefault(true);

        _Heading = findViewById(R.id.albumGridAlbumHeading);
        _RootView = findViewById(R.id.albumListRoot);
        _NoAlbumsText = findViewById(R.id.albumGridNoContentText);
        _Background = (ImageView) findViewById(R.id.albumGridBackground);
        _GridView.setRecyclerListener(recyclerListener);
        _GridView.setOnItemClickListener(itemClickListener);
        _GridViewGestureListener = new GestureDetector(getApplicationContext(), new GridViewGestureListener());
        _GridView.setOnTouchListener(_GridViewOnTouchListener);
        // The root view gets the same touch listener so a fling over empty space around the grid
        // also closes the screen.
        _RootView.setOnTouchListener(_GridViewOnTouchListener);
        _SearchView.setOnFocusChangeListener(_SearchFocusListener);
        _SearchView.setOnCloseListener(_SearchClosedListener);
        _SearchView.setOnQueryTextFocusChangeListener(_SearchFocusListener);
        _SearchView.setOnQueryTextListener(_SearchQueryTextListener);

        fadeView = (ImageView) findViewById(R.id.fadeView);
        // The overlay starts fully transparent and on top of everything; fadeOutTheFadeView
        // darkens it when leaving the screen.
        fadeView.getBackground().setAlpha(0);
        fadeView.bringToFront();

        setBackground();
        initializeGridView();

        if(savedInstanceState == null){
            CheckForFileSystemUpdateTask updateTask = new CheckForFileSystemUpdateTask();
            // The task is kept as the grid's tag so onDestroy can cancel it; the thread pool
            // executor keeps it from queueing behind other AsyncTasks on the default serial
            // executor.
            _GridView.setTag(updateTask);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        initializeAdView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Uses the last captured media's full-screen bitmap over a light gray root; with no such media
     * or no bitmap it falls back to dark gray and hides the image view.
     */
    private void setBackground() {
        UserPreferences preferences = new UserPreferences(getApplicationContext());
        int mediaId = preferences.getLastCapturedMediaId();
        Media media = Media.getMedia(mediaId);
        Bitmap bitmap = null;

        if (media != null) {
            bitmap = media.getBitmap(ImageSize.fullScreen);
        }

        if (bitmap != null) {
            _RootView.setBackgroundColor(getResources().getColor(R.color.LightGray));

            _Background.setImageBitmap(bitmap);
            _Background.setVisibility(View.VISIBLE);
        } else {
            // set the background color to background color specified in xml
            _RootView.setBackgroundColor(getResources().getColor(R.color.DarkGray));
            _Background.setVisibility(View.GONE);
        }
    }

    private void fadeOutTheFadeView() {
        fadeView.setBackgroundResource(R.drawable.black_image);
        // Alpha 150 of 255 makes the black overlay about 59% opaque; onResume resets it to 0.
        fadeView.getBackground().setAlpha(150);
    }

    /**
     * Returns a new list, leaving the input untouched; matching is a case-insensitive substring
     * test in the device locale, order is kept, an empty filter keeps every album since
     * contains("") is true, and a null list gives an empty list. Example: "trip" keeps "Summer
     * Trip" and drops "Beach".
     */
    List<Album> filterListOfAlbum(List<Album> albumList, String filterText) {
        List<Album> filteredList = new ArrayList<Album>();
        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
        String loweredFilteredText = filterText.toLowerCase(locale);

        if (albumList != null) {
            /**
             * populate the filtered list from the albumlist based on the filteredText
			 */
            for (int i = 0; i < albumList.size(); i++) {
                Album album = albumList.get(i);
                if (album.getName().toLowerCase(locale).contains(loweredFilteredText)) {
                    filteredList.add(album);
                }
            }
            return filteredList;
        } else
            return filteredList;
    }

    /**
     * Initialises the GridView
     *
     * @param albumList List ofAlbums we need to bind to the grid view
     */
    private void initializeGridView(List<Album> albumList) {

        // A null or empty list keeps whatever adapter is already set; configureUi then hides the
        // grid anyway.
        if (albumList != null && albumList.size() > 0) {
            _GridView.invalidateViews();

            /*
             * set the adapter with albumList and set to the gridview
			 */
            _Adapter = new AlbumAdapter(getApplicationContext(), albumList, AlbumGridDisplayMode.ACTIVITY, this);
            _GridView.setAdapter(_Adapter);
        }

        /*
         * update the UI of Grid view based on the list of albums
		 */
        configureUi();
    }

    /**
     * Initializes the GridView with all the albums
     */
    private void initializeGridView() {
        _AllAlbumsList = getAllAlbumsFromDb();
        // Both fields refer to the same list object until a search assigns a filtered copy, so
        // clearing one in onDestroy also clears the other.
        _AlbumList = _AllAlbumsList;

        /*
     * initiaze the gridview
	 */
        initializeGridView(_AlbumList);
    }

    /**
     * Configures UI of GridView
     */
    private void configureUi() {

        // Decides from _AlbumList rather than the list passed to initializeGridView, so callers
        // assign _AlbumList before calling.
        if (_AlbumList != null && _AlbumList.size() > 0) {
            _GridView.setVisibility(View.VISIBLE);
            _NoAlbumsText.setVisibility(View.GONE);
        } else {
            _GridView.setVisibility(View.GONE);
            _NoAlbumsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.i(TEST_TAG, "onResume");

        // Returning from PhotoGridActivity resets the heading, removes the dimming set when
        // leaving and collapses the search.
        if (_Heading != null) {
            _Heading.setVisibility(View.VISIBLE);
        }

        if (fadeView != null) {
            fadeView.getBackground().setAlpha(0);
        }

        if (_SearchView != null) {
            _SearchView.setIconified(true);
        }
        // Starting the service first keeps it alive after unbinding; FileObserverService stops its
        // observers while bound and starts them on unbind, so they run only while this screen is
        // not in front.
        startService(app.getFileObserverServiceIntent());
        bindService(app.getFileObserverServiceIntent(), app.getFileObserverServiceConnection(), Context.BIND_NOT_FOREGROUND);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TEST_TAG, "onPause");
        if (_SearchView != null) {
            _SearchView.setFocusable(false);
            _SearchView.setIconified(true);

        }
        // Matches the bind in onResume; the service starts its observers in onUnbind.
        unbindService(app.getFileObserverServiceConnection());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onBackPressed() {
        if (_SearchView != null) {
            // Back first collapses an open search; only an already collapsed search lets back dim
            // the screen, finish and slide right. With a null _SearchView back does nothing.
            if (!_SearchView.isIconified()) {
                _SearchView.setIconified(true);

            } else {
                fadeOutTheFadeView();
                super.onBackPressed();
                TransitionUtils.slideContentViewRight(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initializeAdView() {
        AdView adview = (AdView) findViewById(R.id.albumGridAdView);
        AdViewHelper.initializeAdView(adview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TEST_TAG, "onActivityResult");

        if (requestCode == ALBUMS_MODIFIED_REQUEST && resultCode == ALBUMS_MODIFIED_REQUEST) {

            // invalidate the gridview and refill it with the new data
            initializeGridView();
            setBackground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TEST_TAG, "onDestroy");
        // A task that already finished ignores cancel; a running one gets onCancelled instead of
        // onPostExecute.
        CheckForFileSystemUpdateTask pendingUpdateTask = (CheckForFileSystemUpdateTask) _GridView.getTag();
        if (pendingUpdateTask != null) {
            pendingUpdateTask.cancel(true);
        }
        resetGridView();
        if (_AlbumList != null) {
            // The lists are cleared in place, which also empties any other holder of the same list
            // object.
            _AlbumList.clear();
        }

        _Activity = null;
        _Adapter = null;
        if (_AllAlbumsList != null) {
            _AllAlbumsList.clear();
        }

        _Background = null;
        _GridViewGestureListener = null;
        _GridViewOnTouchListener = null;
        _Heading = null;
        _NoAlbumsText = null;
        _RootView = null;
        _SearchClosedListener = null;
        _SearchFocusListener = null;
        _SearchQueryTextListener = null;
        _SearchView = null;

        // Empties the shared bitmap cache in memory and its disk cache object, then asks the VM to
        // collect garbage.
        SmartCameraGlobals.getBitmapCache().clearMemoryCache();
        SmartCameraGlobals.getBitmapCache().clearDiskCacheObject();
        System.gc();
    }

    private void resetGridView() {
        if (_GridView != null) {
            // Child views are removed before the adapter is detached so no stale thumbnails stay
            // in the layout.
            _GridView.removeAllViewsInLayout();
            _GridView.setAdapter(null);
        }
    }

    private List<Album> getAllAlbumsFromDb() {
        return Album.getAllAlbumsByLastUpdatedDesc();
    }

    /**
     * Only onFling acts; the other callbacks return false or do nothing, so taps and scrolls reach
     * the grid.
     */
    private class GridViewGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Only a rightward fling faster than 1000 px/s closes the screen; leftward flings are
            // negative. The item click listener is removed so the same gesture cannot also open an
            // album.
            if (velocityX > 1000) {
                // The click listener is removed so the same gesture cannot also open an album
                // after the screen begins to close.
                _GridView.setOnItemClickListener(null);
                fadeOutTheFadeView();
                _Activity.finish();
                TransitionUtils.slideContentViewRight(_Activity);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    }

    /**
     * Scans the file system off the UI thread behind a non-cancelable progress dialog and hands
     * the refreshed album list to the UI thread.
     */
    class CheckForFileSystemUpdateTask extends AsyncTask<Void, Void, List<Album>> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            showProgressDialog("Updating Albums...");
            super.onPreExecute();
        }

        @Override
        protected List<Album> doInBackground(Void... params) {
            FileSystemSyncProvider fssp = new FileSystemSyncProvider(_Activity);
            fssp.scanFileSystem();

            // An empty list means no changes were found, so onPostExecute keeps the current grid.
            return (fssp.getFoundChanges()) ? getAllAlbumsFromDb() : new ArrayList<Album>();
        }

        @Override
        protected void onPostExecute(List<Album> result) {

            // A scan that found changes but left zero albums also returns an empty list and keeps
            // the old grid.
            if (result.size() > 0) {
                // Both lists are replaced, which drops any active search filter.
                _AlbumList = _AllAlbumsList = result;
                initializeGridView(_AllAlbumsList);
            }

            hideProgressDialog();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // After cancel(true) in onDestroy this runs instead of onPostExecute, so the dialog is
            // still hidden.
            hideProgressDialog();
            progressDialog = null;
        }

        private void showProgressDialog(Object message) {
            progressDialog = new ProgressDialog(AlbumGalleryActivity.this);
            progressDialog.setMessage(message.toString());
            // Not cancelable, so back cannot dismiss the dialog while the scan runs.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        private void hideProgressDialog() {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    // Dismissing only a showing dialog lets this be called from both onPostExecute
                    // and onCancelled.
                    progressDialog.hide();
                    progressDialog.dismiss();
                }
            }
        }
    }

}
