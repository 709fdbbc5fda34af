/*
 * Runs the camera viewfinder screen. On creation it checks for writable external storage and a
 * camera, runs first-time setup, builds a SmartCameraCore with a state listener, inflates the
 * layout and hands the preview SurfaceView to the core; if any of these fail, an error screen is
 * shown instead. Control visibility is set through ViewStateManager, whose preset ViewState
 * objects are applied whenever a tap, a lifecycle callback or a core state change moves the screen
 * between first run, idle, recording and error. Touches on the preview pass through a
 * GestureDetector and a ScaleGestureDetector: taps capture a photo or start and stop a video with
 * an on-screen timer, flings open other activities or the settings panel, and pinches or the
 * volume keys zoom. A tutorial sequence of album name, tap and quick help steps is advanced by
 * core state changes and album updates, and its progress is stored in UserPreferences.
 */
package com.ai.aicam.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.aicam.R;
import com.ai.aicam.common.AiApplication;
import com.ai.aicam.common.AlbumGridDisplayMode;
import com.ai.aicam.common.CameraType;
import com.ai.aicam.common.CaptureMode;
import com.ai.aicam.common.DeviceStateHelper;
import com.ai.aicam.common.TransitionUtils;
import com.ai.aicam.common.ZoomMode;
import com.ai.aicam.configuration.UserPreferences;
import com.ai.aicam.controls.AiAutoCompleteTextView.OnBackPressedListener;
import com.ai.aicam.controls.FocusOverlayView;
import com.ai.aicam.core.AiException;
import com.ai.aicam.core.ISmartCameraStateChangeListener;
import com.ai.aicam.core.SmartCameraCore;
import com.ai.aicam.core.SmartCameraCore.State;
import com.ai.aicam.core.SmartCameraGlobals;
import com.ai.aicam.dal.Album;
import com.ai.aicam.photoviewer.AlbumDialog;
import com.ai.aicam.photoviewer.AlbumGalleryActivity;
import com.ai.aicam.photoviewer.MediaFlipperActivity;
import com.ai.aicam.setup.SetupManager;
import com.ai.config.ReleaseConfig;
import com.google.analytics.tracking.android.EasyTracker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the album dialog's finish callback and the core's media-captured callback, so both
 * the dialog and SmartCameraCore report back into this activity.
 */
public class ViewFinderActivity extends Activity implements AlbumDialog.AlbumDialogFinishListener,
        SmartCameraCore.MediaCaptureCallback {
    /**
     * Null until initModel succeeds, and it stays null after a failed start, so many methods below
     * check it before use.
     */
    private SmartCameraCore _Core = null;
    private SurfaceView _Surface = null;
    private GestureDetector _GestureDetectorSurfaceView;
    private GestureDetector _GestureDetectorBottomBar;
    private ScaleGestureDetector _ScaleDetectorCameraPreview;
    /**
     * Registered on the core in initModel; its StateChanged drives view states, touch wiring and
     * tutorial progress.
     */
    private SmartCameraStateChangeListener _SmartCameraStateChangeListener = null;
    /**
     * Stays None on a normal start. onResume only shows the first-run state while this is None, so
     * an error screen is not replaced.
     */
    private CatastrophyState _CatastrophyState = CatastrophyState.None;
    /**
     * Rebuilt on every initializeUIControls call, so the view state set before a rebuild is lost.
     */
    private ViewStateManager _ViewStateManager;
    private UserPreferences _Preferences;
    public OrientationEventListener orientationListener;

    /**
     * Computed from the setup status before setUp runs, so it reflects whether setup was still
     * incomplete when this activity started.
     */
    private boolean _IsFirstRun = false;
    /**
     * Must be set before initializeUIControls runs, because that method wires the camera controls,
     * detectors and panel only when this is true.
     */
    private boolean _IsInitializationSuccessful = false;
    private boolean _IsPreReqCameraAvailable = false;
    private boolean _IsPreReqExternalStorageAvailable = false;

    /**
     * Each tutorial step has a Done flag, loaded from and saved to UserPreferences, and a Showing
     * flag that is kept only in memory. showNextTutorial uses both to pick the next step and to
     * avoid showing one twice.
     */
    private boolean _TutorialCompletelyDone = false;
    private boolean _TutAlbumNameDone = false;
    private boolean _TutTouchDone = false;
    private boolean _IsTutAlbumNameShowing = false;
    private boolean _IsTutTouchShowing = false;
    private boolean _TutSwipeDone = false;
    private boolean _IsTutSwipeShowing = false;

    private Button btnAuto;
    private Button btnDefault;
    private ImageView fadeView;
    private ImageButton albumMenuButton;
    private ImageButton openAlbumsBtn;
    private View btnSwitchCaptureMode;
    private View btnSwitchCamera;
    private View btnFlashMode;
    private View txtSwitchCaptureMode;
    private View txtSwitchCamera;
    private View txtFlash;
    private View menuGiveFeedback;
    private View menuGetHelp;
    private ImageView thumbnail;
    private TextView timerTextView;
    /**
     * Elapsed recording time shown by timerTextView. It is advanced only inside the Runnable that
     * startTimer posts to the UI thread, and stopTimer resets it to zero.
     */
    private int mHours;
    private int mMinutes;
    private int mSeconds;
    /**
     * Non-null only while the recording timer is running. startTimer does nothing while it is set,
     * so a second start cannot create a second timer.
     */
    private Timer mTimer;
    private TextView albumNameText;
    private SlidingUpPanelLayout settingsPanel;
    private View emptySlider;
    private RelativeLayout bottomBar;
    private LinearLayout welcomeMessageRoot;
    private LinearLayout errorMessageRoot;
    View _TutAlbumNameRoot;
    View _TutSwipeGuidance;
    View _TutTapScreenRoot;
    private View albumNameBorder;
    private FocusOverlayView focusOverlay;
    private AiApplication app;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fallback below always sets this to true, so the method reports every key as
        // consumed.
        boolean isHandled = false;
        // The volume keys zoom the camera. Any other key, or any key behind the error screen of a
        // failed start, is passed to the default handling, and the event is still reported as
        // consumed.
        if (_Core != null && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Each key press moves the zoom by one step in the given direction. Holding the key
            // repeats key-down events and keeps zooming.
            _Core.zoomCamera(ZoomMode.Out);
            isHandled = true;
        } else if (_Core != null && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            _Core.zoomCamera(ZoomMode.In);
            isHandled = true;
        }

        if (!isHandled) {
            super.onKeyDown(keyCode, event);
            isHandled = true;
        }

        return isHandled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics activity tracking is paired with the visible lifetime: it starts here and
        // stops in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Only when the activity is really finishing, and not being recreated, are the core,
        // detectors, preferences and view references dropped and a garbage collection requested.
        // super.onDestroy still runs in every case.
        if (isFinishing()) {
            _CatastrophyState = null;
            _Core = null;
            _GestureDetectorBottomBar = null;
            _GestureDetectorSurfaceView = null;
            _Preferences = null;
            _ScaleDetectorCameraPreview = null;
            _SmartCameraStateChangeListener = null;
            _Surface = null;
            _TutAlbumNameRoot = null;
            _TutSwipeGuidance = null;
            _TutTapScreenRoot = null;
            _ViewStateManager = null;
            timerTextView = null;
            btnAuto = null;
            btnDefault = null;
            btnFlashMode = null;
            btnSwitchCamera = null;
            btnSwitchCaptureMode = null;
            openAlbumsBtn = null;
            System.gc();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All real setup is in Create, which runs before any other lifecycle method touches the
        // fields.
        Create();
    }

    private void Create() {
        // The window features must be requested before initializeUIControls calls setContentView,
        // so initWindow has to come first.
        initWindow();
        // Besides returning the result, this call sets both prerequisite flags, which the else
        // branch reads to choose the error.
        if (basicPrerequisiteCheck()) {
            try {
                // Setup and the global context come before the core is built, and the core must
                // exist before initializeUIControls asks it for camera count and flash support.
                init();
                initModel();
                _IsInitializationSuccessful = true;
                // The flag is true at this point, so the full control wiring, view state and
                // tutorial run inside this call.
                initializeUIControls();

                // The preview view is looked up inside initializeUIControls, so it can be handed
                // to the core only after that call.
                getCore().setSurface(getCameraPreview());
            } catch (AiException e) {
                e.printStackTrace();
                // Setup or the camera core failed: the error screen takes the place of the camera.
                _IsInitializationSuccessful = false;
                _CatastrophyState = CatastrophyState.DbSetupError;
                // With the flag false, this only inflates the layout and looks up views, giving
                // the error path the views that it hides and shows.
                initializeUIControls();
                handleCatastrophicFailure();
            }
        } else {
            _IsInitializationSuccessful = false;
            initializeUIControls();
            // Storage is checked first, so when both storage and camera are missing the storage
            // message wins.
            if (!_IsPreReqExternalStorageAvailable)
                _CatastrophyState = CatastrophyState.NoExternalStorage;
            else if (!_IsPreReqCameraAvailable)
                _CatastrophyState = CatastrophyState.NoCameras;
            handleCatastrophicFailure();
        }
    }

    /************************************************************
     * Error state handling
     ***********************************************************/
    private void handleCatastrophicFailure() {
        // Only the two missing prerequisites get their own text. DbSetupError and every other
        // value keep the generic unknown-error message.
        int errorMessage = R.string.ErrorUnknown;
        switch (_CatastrophyState) {
            case NoExternalStorage:
                errorMessage = R.string.ErrorNoExternalStorage;
                break;
            case NoCameras:
                errorMessage = R.string.ErrorNoCameras;
                break;
            default:
                break;
        }
        // The error view is added before the view state is applied, so the state's errorText
        // visibility reaches the new view instead of a null field.
        loadErrorView(errorMessage);
        hideAllResourcesOnPhotoCapture();
        _ViewStateManager.setViewState(_ViewStateManager.ViewStateCatastrophicError);
    }

    /**
     * Builds a fresh error screen from error_screen, sized to the full device width and height,
     * centered in the root and drawn at 60% opacity over whatever is behind it.
     */
    private void loadErrorView(int errorMessageResId) {
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        // The earlier error view, if any, is kept so it can be taken out of the root after the new
        // one is ready.
        View previousErrorMessageRoot = errorMessageRoot;

        errorMessageRoot = (LinearLayout) View.inflate(getApplicationContext(), R.layout.error_screen,
                null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // These explicit sizes replace the WRAP_CONTENT values given to the constructor, so the
        // overlay covers the screen.
        params.width = DeviceStateHelper.getDeviceWidth(getApplicationContext());
        params.height = DeviceStateHelper.getDeviceHeight(getApplicationContext());

        errorMessageRoot.setLayoutParams(params);
        try {
            errorMessageRoot.setAlpha(0.6f);
        } catch (Exception e) {
            // alpha is not supported on every platform version
        }

        TextView errorTextView = (TextView) errorMessageRoot
                .findViewById(R.id.errorMessageText);
        errorTextView.setText(errorMessageResId);
        // A repeated failure replaces the earlier error screen, which recovery could not hide.
        root.removeView(previousErrorMessageRoot);
        root.addView(errorMessageRoot);
    }

    private boolean basicPrerequisiteCheck() {
        // Storage counts as available only when it is both mounted and writable. A read-only card
        // fails the check.
        _IsPreReqExternalStorageAvailable = DeviceStateHelper
                .isExternalStorageDirectoryAvailable()
                && DeviceStateHelper.isExternalStorageDirectoryWritable();

        _IsPreReqCameraAvailable = DeviceStateHelper
                .hasCamera(getApplicationContext());
        // Both prerequisites must hold. Create uses the individual flags to say which one failed.
        return _IsPreReqCameraAvailable && _IsPreReqExternalStorageAvailable;
    }

    /************************************************************
     * Initialization functions
     ***********************************************************/
    private void initModel() throws AiException {
        // Kept so onResume and onPause can start, bind and unbind the file observer service. A
        // failed start leaves it null, and both methods then skip the service.
        app = (AiApplication) getApplication();
        // Built only after setup has run. A failure here throws AiException, which Create turns
        // into the database-setup error screen.
        _Core = new SmartCameraCore(this);
        _SmartCameraStateChangeListener = new SmartCameraStateChangeListener();
        // Registered at once, so core state changes from this point on update the view states.
        _Core.setStateChangeListener(_SmartCameraStateChangeListener);
        _Preferences = new UserPreferences(getApplicationContext());
    }

    private void init() throws AiException {
        SetupManager setUpManager = new SetupManager(getApplicationContext());

        // Read before setUp, because after a successful setUp the manager reports setup as
        // complete.
        _IsFirstRun = !setUpManager.isSetupComplete();

        boolean setUp = setUpManager.setUp();

        // The global context is set only when setUp reports success. A false result does not
        // throw, so Create still goes on to build the core.
        if (setUp) {
            SmartCameraGlobals.setContext(getApplicationContext());
        }
    }

    private void configureUIForDeviceCapability() {
        // Ensure that we hide the camera switch button if device has only one camera
        // and hide the flash if flash is not supported on the device
        if (getCore().getNumberOfCameras() < 2) {
            // After being hidden, each unsupported control's fields are set to null. The icon
            // refreshers and the listener wiring skip null fields, and processViewState skips them
            // too, so no later view state can show these controls again.
            btnSwitchCamera.setVisibility(View.GONE);
            // The label is looked up again here so it can be hidden along with its button.
            txtSwitchCamera = findViewById(R.id.switchCameraText);
            txtSwitchCamera.setVisibility(View.GONE);
            btnSwitchCamera = null;
            txtSwitchCamera = null;
        }

        if (!getCore().getIsFlashSupported()) {
            btnFlashMode.setVisibility(View.GONE);
            txtFlash = findViewById(R.id.flashText);
            txtFlash.setVisibility(View.GONE);
            btnFlashMode = null;
            txtFlash = null;
        }
    }

    /************************************************************
     * Listener functions
     ***********************************************************/

    private OnClickListener thumbnailOnClickListener = new OnClickListener() {

        // A tap while the album quick menu is open only closes the menu. Otherwise the thumbnail
        // plays a scale-down animation and the camera roll opens.
        public void onClick(View v) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.albumMenuContainer);
            if (ll.getVisibility() == View.VISIBLE) {
                hideQuickMenu(ll);
            } else {
                Animation scale_down = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.scale_down);
                v.startAnimation(scale_down);
                openCameraRoll();
            }

        }
    };

    private OnClickListener openAlbumsBtnClickListener = new OnClickListener() {
        // While the quick menu is open, the first tap only closes it, and the gallery opens on a
        // later tap.
        public void onClick(View v) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.albumMenuContainer);
            if (ll.getVisibility() == View.VISIBLE) {
                hideQuickMenu(ll);
            } else {
                openMediaGallery();
            }
        }
    };


    private void openCameraRoll() {
        // Opens MediaFlipperActivity with a rightward slide transition.
        Intent intent = new Intent(ViewFinderActivity.this, MediaFlipperActivity.class);
        startActivity(intent);
        TransitionUtils.slideContentViewRight(ViewFinderActivity.this);
    }

    /**
     * Returns false instead of throwing when no installed activity can handle the intent, so
     * callers can try another intent.
     */
    private boolean tryStartActivity(Intent aIntent) {
        boolean usable = false;
        try {
            startActivity(aIntent);
            usable = true;
        } catch (ActivityNotFoundException ex) {
        }
        return usable;
    }

    /**
     * Opens the configured help address in a viewer. The result is ignored, so on a device with no
     * viewer nothing happens.
     */
    private void openFacebookHelp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ReleaseConfig.helpUrl));
        tryStartActivity(intent);
    }

    /**
     * Shares the swipe tutorial's flags, so it works both as a tutorial step and as the help menu
     * entry. The overlay fills the root, and because setOnClickListener makes its root clickable,
     * a tap anywhere on it dismisses it, while the link inside opens help.
     */
    private void showQuickHelp() {
        _IsTutSwipeShowing = true;
        insertStaticView(R.layout.quick_help, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View root = findViewById(R.id.quickHelpRoot);
        root.setOnClickListener(dismissQuickHelpOnClickListener);
        TextView quickHelpLink = (TextView) findViewById(R.id.quickHelpLink);
        quickHelpLink.setOnClickListener(facebookHelpOnClickListener);
    }

    /**
     * Marks the swipe step done both in memory and in preferences, whether the overlay was opened
     * by the tutorial or from the menu. The next step is picked the next time showNextTutorial
     * runs.
     */
    private void hideQuickHelp() {
        _TutSwipeDone = true;
        _IsTutSwipeShowing = false;
        removeStaticView(R.id.quickHelpRoot);
        _Preferences.setIsTutSwipeComplete(true);
    }

    /**
     * The help overlay is added first, and then the settings panel is closed so the overlay is not
     * covered.
     */
    private OnClickListener getHelpOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            showQuickHelp();
            settingsPanel.collapsePane();
        }
    };
    private OnClickListener facebookHelpOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            openFacebookHelp();
        }
    };
    private OnClickListener dismissQuickHelpOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            hideQuickHelp();
        }
    };

    /**
     * Opening feedback closes the settings panel whether or not either intent found an activity.
     */
    private OnClickListener giveFeedbackOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // try the app link first and fall back to the browser
            intent.setData(Uri.parse(ReleaseConfig.getFeedbackUrlToOpenApp()));
            if (!tryStartActivity(intent)) {
                // The same intent object is reused with its data replaced, so its action stays
                // ACTION_VIEW.
                intent.setData(Uri.parse(ReleaseConfig.getFeedbackUrlToOpenInBrowser()));
                tryStartActivity(intent);
            }
            settingsPanel.collapsePane();
        }
    };

    // Linear Layout for Quick Menu
    private OnClickListener quickMenuButtonClickListener = new OnClickListener() {
        // Toggles the container that holds btnAuto and btnDefault. In video mode the recording
        // timer is hidden while the menu is open and shown again once it closes.
        public void onClick(View v) {
            LinearLayout ll = (LinearLayout) btnAuto.getParent();
            if (ll.getVisibility() == View.VISIBLE) {
                // Visibility is set to GONE at once. The timer comes back only in onAnimationEnd,
                // after the hide animation has played.
                ll.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.menu_bar_hide_animation);
                animation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The capture mode is read when the animation ends, so a mode change made
                        // during the animation is taken into account.
                        if (_Core.getCameraState().getCaptureMode() == CaptureMode.Video) {
                            timerTextView.setVisibility(View.VISIBLE);
                        }

                    }
                });
                ll.startAnimation(animation);
            } else {
                ll.setVisibility(View.VISIBLE);
                btnAuto.setVisibility(View.VISIBLE);
                btnDefault.setVisibility(View.VISIBLE);
                if (_Core.getCameraState().getCaptureMode() == CaptureMode.Video) {
                    // INVISIBLE rather than GONE keeps the timer's place in the layout, so nothing
                    // moves while the menu is open.
                    if (timerTextView.getVisibility() == View.VISIBLE)
                        timerTextView.setVisibility(View.INVISIBLE);
                }
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.menu_bar_show_animation);
                ll.startAnimation(animation);
            }
        }
    };

    /**
     * Shared by every listener that closes the quick menu with an animation. It returns the
     * container's visibility, which is GONE after this call, and callers ignore it.
     */
    private int hideQuickMenu(LinearLayout ll) {
        ll.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.menu_bar_hide_animation);
        ll.startAnimation(animation);
        return ll.getVisibility();
    }

    private OnClickListener autoButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The stored counter must parse as an integer. For example, a stored "4" gives 5, the
            // text becomes "NewAlbum5", and "5" is saved so the next tap gives "NewAlbum6".
            String newNumberString = _Preferences.getNewAlbumNumber();
            int newNumber = Integer.parseInt(newNumberString) + 1;
            String newAlbumName = "NewAlbum" + String.valueOf(newNumber);
            albumNameText.setText(newAlbumName);
            // The album is committed to the core before the counter is saved, so if the commit
            // logs an error the counter still advances.
            currentAlbumUpdated();
            _Preferences.setNewAlbumNumber(String.valueOf(newNumber));
            ((LinearLayout) v.getParent()).setVisibility(View.GONE);
            if (_Core.getCameraState().getCaptureMode() == CaptureMode.Video) {
                timerTextView.setVisibility(View.VISIBLE);
            }

        }
    };

    private OnClickListener defaultButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Sets the album name to the default album name from resources and commits it, then
            // closes the quick menu as the auto button does.
            albumNameText.setText(getResources().getString(R.string.default_album_name));
            currentAlbumUpdated();
            ((LinearLayout) v.getParent()).setVisibility(View.GONE);
            if (_Core.getCameraState().getCaptureMode() == CaptureMode.Video) {
                timerTextView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Tapping the bottom bar closes an open quick menu, or otherwise expands the settings panel.
     */
    OnClickListener BottomBarOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.albumMenuContainer);
            if (ll.getVisibility() == View.VISIBLE) {
                hideQuickMenu(ll);
            } else {
                settingsPanel.expandPane();
            }
        }
    };

    private OnClickListener CaptureModeClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The core switches the mode first. The new mode and camera type are then read back to
            // pick one of the four idle view states.
            getCore().switchCaptureMode();

            switch (getCore().getCameraState().getCaptureMode()) {
                case Photo:
                    // Only Front and Back are handled. Any other camera type leaves the view state
                    // unchanged, but the icons are still refreshed.
                    switch (getCore().getCameraState().getCameraType()) {
                        case Front:
                            _ViewStateManager
                                    .setViewState(_ViewStateManager.ViewStateFrontPhotoCameraIdle);
                            break;
                        case Back:
                            _ViewStateManager
                                    .setViewState(_ViewStateManager.ViewStateBackPhotoCameraIdle);
                            break;
                    }

                    break;
                case Video:
                    switch (getCore().getCameraState().getCameraType()) {
                        case Front:
                            _ViewStateManager
                                    .setViewState(_ViewStateManager.ViewStateFrontVideoCameraIdle);
                            break;
                        case Back:
                            _ViewStateManager
                                    .setViewState(_ViewStateManager.ViewStateBackVideoCameraIdle);
                            break;
                    }
                    break;
            }

            // The icons are refreshed after the view state, so the mode button shows the new
            // mode's icon.
            refreshAllIcons();
            settingsPanel.collapsePane();
        }
    };

    private OnClickListener SwitchCameraClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Icons are refreshed before the view state is chosen. The front-camera idle states
            // hide the flash button, and the back-camera ones show it, unless it was removed for
            // lack of flash support.
            getCore().switchCamera();

            refreshAllIcons();

            switch (getCore().getCameraState().getCameraType()) {
                case Front:
                    switch (getCore().getCameraState().getCaptureMode()) {
                        case Photo:
                            _ViewStateManager
                                    .setViewState(_ViewStateManager.ViewStateFrontPhotoCameraIdle);
                            break;
                        case Video:
                            _ViewStateManager
                                    .setViewState(_ViewStateManager.ViewStateFrontVideoCameraIdle);
                            break;
                    }
                    break;
                case Back:
                    switch (getCore().getCameraState().getCaptureMode()) {
                        case Photo:
                            _ViewStateManager
                                    .setViewState(_ViewStateManager.ViewStateBackPhotoCameraIdle);
                            break;
                        case Video:
                            _ViewStateManager
                                    .setViewState(_ViewStateManager.ViewStateBackVideoCameraIdle);
                            break;
                    }

                    break;
            }

            settingsPanel.collapsePane();
        }
    };

    private OnClickListener FlashModeClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The core chooses the next flash mode. Only the flash icon needs redrawing, because
            // the view state does not depend on the flash mode.
            getCore().toggleFlashMode();
            refreshFlashIcon();
        }
    };

    private OnClickListener albumNameTextOnClickListener = new OnClickListener() {
        // With the quick menu open, a tap only closes it. Otherwise the album dialog opens, and
        // showAlbumDialog disables this text until onFinishAlbumDialog enables it again.
        public void onClick(View v) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.albumMenuContainer);
            if (ll.getVisibility() == View.VISIBLE) {
                hideQuickMenu(ll);
            } else {
                showAlbumDialog();
            }
        }
    };

    public OnBackPressedListener albumNameEditorAutoCompleteBackPressedListener = new OnBackPressedListener() {
        // Pressing back in the album name editor commits whatever text is in the album name field,
        // instead of discarding it.
        public void OnBackPress() {
            currentAlbumUpdated();
        }
    };

    public OnItemClickListener albumNameEditorSuggestionSelected = new OnItemClickListener() {

        // Selecting a suggestion commits the album name field. A failure is logged so the
        // suggestion list is not interrupted.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                currentAlbumUpdated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    OnTouchListener SurfaceOnTouchListener = new OnTouchListener() {

        // The scale detector gets an event only when the gesture detector does not report it
        // handled. Returning true claims every event, so both detectors see whole touch sequences.
        // The same listener serves the preview and the empty slider area.
        public boolean onTouch(View v, MotionEvent event) {
            if (!_GestureDetectorSurfaceView.onTouchEvent(event)) {
                _ScaleDetectorCameraPreview.onTouchEvent(event);
            }
            return true;
        }
    };

    OnTouchListener BottomBarOnTouchListener = new OnTouchListener() {

        // Every bottom bar touch goes to its gesture detector and is claimed, so the bar's own
        // click listener may not fire for these touches.
        public boolean onTouch(View v, MotionEvent event) {
            _GestureDetectorBottomBar.onTouchEvent(event);
            return true;
        }
    };

    private class GestureListenerBottomBar implements OnGestureListener {

        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * Velocities are in pixels per second and y grows downward. A vertical velocity of -1500
         * is a fast upward fling that expands the panel, +1500 collapses it, and anything between
         * -1000 and 1000 does nothing. An open quick menu is closed instead.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.albumMenuContainer);
            if (ll.getVisibility() == View.VISIBLE) {
                hideQuickMenu(ll);
            } else {
                if (velocityY < -1000.0f) {
                    if (!settingsPanel.isExpanded())
                        settingsPanel.expandPane();
                } else if (velocityY > 1000.0f) {
                    if (settingsPanel.isExpanded()) {
                        settingsPanel.collapsePane();
                    }
                }
            }

            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        /**
         * Taps are ignored while the panel is expanded. When it is collapsed, a tap closes the
         * quick menu if it is open, and otherwise expands the panel.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            if (!settingsPanel.isExpanded()) {
                LinearLayout ll = (LinearLayout) findViewById(R.id.albumMenuContainer);
                if (ll.getVisibility() == View.VISIBLE) {
                    hideQuickMenu(ll);
                } else {
                    settingsPanel.expandPane();
                }
            }
            return false;
        }

    }

    /**
     * Gesture handling
     */
    private class GestureListenerSurfaceView implements OnGestureListener {

        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * Flings count only when the camera is ReadyToCapture, so they do nothing during capture
         * or recording. The vertical test comes first, so a fast upward fling that is also fast
         * sideways only expands the panel.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            State state = _Core.getCameraState().getState();

            if (state == State.ReadyToCapture) {
                if (velocityY < -1000.0f) {
                    if (!settingsPanel.isExpanded())
                        settingsPanel.expandPane();
                } else if (velocityX > 1000.0f) {
                    // A rightward fling faster than 1000 pixels per second darkens the screen and
                    // opens the camera roll, and a leftward one opens the album gallery. onResume
                    // clears the darkening later.
                    fadeOutTheFadeView();
                    openCameraRoll();

                } else if (velocityX < -1000.0f) {
                    fadeOutTheFadeView();
                    openMediaGallery();

                }
                // After any fling in the ready state, an open quick menu is closed, whether or not
                // the fling also started an activity.
                LinearLayout ll = (LinearLayout) findViewById(R.id.albumMenuContainer);
                if (ll.getVisibility() == View.VISIBLE) {
                    hideQuickMenu(ll);
                }
            }

            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        /*
         * Take a picture and/or start and stop a recording.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            // Any tap on the preview dismisses the tap tutorial, even one that only closes the
            // quick menu.
            if (_IsTutTouchShowing)
                hideTouchTutorial();

            LinearLayout ll = (LinearLayout) findViewById(R.id.albumMenuContainer);
            if (ll.getVisibility() == View.VISIBLE) {
                hideQuickMenu(ll);
            } else {
                // The preview is made non-clickable while the tap is handled and clickable again
                // before returning, on every path.
                _Surface.setClickable(false);
                if (!settingsPanel.isExpanded()) {
                    switch (_Core.getCameraState().getCaptureMode()) {
                        case Video:
                            // A recording starts only from ReadyToCapture and stops only from
                            // Recording. Taps in any other core state do nothing.
                            if (_Core.getCameraState().getState() == (State.ReadyToCapture)) {
                                hideAllResourcesOnPhotoCapture();

                                switch (_Core.getCameraState().getCameraType()) {
                                    case Front:
                                        _ViewStateManager
                                                .setViewState(_ViewStateManager.ViewStateFrontVideoRecording);
                                        break;
                                    case Back:
                                        _ViewStateManager
                                                .setViewState(_ViewStateManager.ViewStateBackVideoRecording);
                                        break;
                                }

                                // The touch listener is removed before recording starts, so
                                // further taps are ignored until the core reports Recording and
                                // the listener is attached again.
                                _Surface.setOnTouchListener(null);
                                _Core.startVideoRecording();
                                // The timer starts at zero, because every stop path resets the
                                // counters.
                                startTimer();
                            } else if (_Core.getCameraState().getState() == (State.Recording)) {
                                // The controls are restored and the timer is reset before the core
                                // is told to stop.
                                showAllResourcesOnPhotoCaptured();
                                stopTimer();
                                switch (_Core.getCameraState().getCameraType()) {
                                    case Front:
                                        _ViewStateManager
                                                .setViewState(_ViewStateManager.ViewStateFrontVideoCameraIdle);
                                        break;
                                    case Back:
                                        _ViewStateManager
                                                .setViewState(_ViewStateManager.ViewStateBackVideoCameraIdle);
                                }
                                _Core.stopVideoRecording();
                            }

                            break;
                        case Photo:
                            // The tap position, in the preview's own coordinates, is used for the
                            // focus indicator and is passed to the core with the capture request.
                            Point point = new Point();
                            point.x = (int) e.getX();
                            point.y = (int) e.getY();
                            startFocusUi(point.x, point.y);
                            _Core.captureImage(point);
                            break;

                    }

                } else {
                    settingsPanel.collapsePane();
                }
            }
            _Surface.setClickable(true);
            return true;
        }
    }

    /**
     * Zoom handling
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * The change in finger span, in pixels, added up since the last zoom step or since the
         * gesture began.
         */
        float totalSpan = 0;

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Starts each pinch from zero, so leftover movement from an earlier pinch cannot cause
            // a zoom step.
            totalSpan = 0;
            return super.onScaleBegin(detector);
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }

        /**
         * For example, span changes of +12, +10 and +11 reach a total of 33, which is over 30, so
         * one zoom-in step runs and the total goes back to zero. The direction comes from the sign
         * of the latest frame's change, not from the sign of the total.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            float velocity = ((detector.getCurrentSpan() - detector.getPreviousSpan()) / detector
                    .getTimeDelta());
            totalSpan += detector.getCurrentSpan() - detector.getPreviousSpan();
            boolean isZoomIn = velocity > 0;
            if (Math.abs(totalSpan) > 30.0f) {
                if (isZoomIn) {
                    getCore().zoomCamera(ZoomMode.In);
                } else {
                    getCore().zoomCamera(ZoomMode.Out);
                }

                totalSpan = 0;
            }
            return true;
        }
    }

    /************************************************************
     * Tutorial Support
     ***********************************************************/
    void initializeTutorialState() {
        // When the whole tutorial is marked complete, the per-step flags are not loaded, and the
        // ReadyToCapture handler does not advance the tutorial.
        _TutorialCompletelyDone = _Preferences.getIsTutorialComplete();

        if (!_TutorialCompletelyDone) {
            _TutAlbumNameDone = _Preferences.getIsTutAlbumNameComplete();
            _TutSwipeDone = _Preferences.getIsTutSwipeComplete();
            _TutTouchDone = _Preferences.getIsTutTapComplete();

            // Shows the first unfinished step at once. Later steps follow from album updates, taps
            // and ReadyToCapture events.
            showNextTutorial();
        }
    }

    void showNextTutorial() {
        // A step that is showing is not added again, or its overlay would outlive its dismissal.
        if (_IsTutAlbumNameShowing || _IsTutTouchShowing || _IsTutSwipeShowing) {
            return;
        }
        // Steps run in a fixed order: album name, then the tap step, then quick help. Once all
        // three are done, the tutorial is marked complete in preferences.
        if (!_TutAlbumNameDone) // Album name is not completed
        {
            showAlbumNameTutorial();
        } else if (!_TutTouchDone) {
            showTouchTutorial();
        } else if (!_TutSwipeDone) {
            showQuickHelp();
        } else {
            _Preferences.setIsTutorialComplete(true);
        }
    }

    void showAlbumNameTutorial() {
        // A blinking border is shown around the album name. updateAlbumNameText closes this step
        // the next time it runs while the border is showing.
        _IsTutAlbumNameShowing = true;
        albumNameBorder = findViewById(R.id.albumNameTextBlinkingBorder);
        Animation blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);
        albumNameBorder.setAnimation(blinkAnim);
        albumNameBorder.setVisibility(View.VISIBLE);
    }

    void hideAlbumNameTutorial() {
        // The border is cached only by showAlbumNameTutorial, so a hide without an earlier show
        // skips clearing the animation but still saves the step as done.
        if (albumNameBorder != null)
            albumNameBorder.clearAnimation();
        _IsTutAlbumNameShowing = false;
        _TutAlbumNameDone = true;
        _Preferences.setIsTutAlbumNameComplete(true);
        // The view is looked up again here because the cached field may be null.
        findViewById(R.id.albumNameTextBlinkingBorder).setVisibility(View.GONE);
    }

    void showTouchTutorial() {
        // The overlay is as wide as the root, as tall as its content, and centered. The next
        // preview tap removes it.
        _IsTutTouchShowing = true;
        insertStaticView(R.layout.tutorial_touch_anywhere, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    void hideTouchTutorial() {
        _IsTutTouchShowing = false;
        _TutTouchDone = true;
        _Preferences.setIsTutTapComplete(true);
        removeStaticView(R.id.tutTouchRoot);
    }

    /**
     * The inflated view is centered in the root and does not take clicks itself.
     */
    private void insertStaticView(int idOfView, int width, int height) {
        // Inflating with no parent discards any layout parameters from the XML root, so only the
        // width, height and centering given here apply.
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);

        View touchView = View.inflate(getApplicationContext(), idOfView, null);
        touchView.setClickable(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        touchView.setLayoutParams(params);
        root.addView(touchView);
    }

    private void removeStaticView(int idOfView) {
        // The id must be the id of the inflated layout's root view, because that view is the child
        // that insertStaticView added to the root.
        View view = findViewById(idOfView);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.removeView(view);
    }

    /************************************************************
     * UI Manipulation
     ***********************************************************/
    /*
     * Dynamically switch Icons based on State
     */
    private void refreshFlashIcon() {
        // Skipped once the flash button has been removed for lack of flash support. Without a
        // core, the auto icon is shown.
        if (btnFlashMode != null) {
            int icon = R.drawable.flashauto;
            if (_Core != null) {
                switch (_Core.getCameraState().getFlashMode()) {
                    case Auto:
                        icon = R.drawable.flashauto;
                        break;
                    case Off:
                        icon = R.drawable.flashoff;
                        break;
                    case On:
                        icon = R.drawable.flashon;
                        break;
                    default:
                        break;
                }
            }
            btnFlashMode.setBackgroundResource(icon);
        }
    }

    private void refreshCaptureModeIcon() {
        // Photo mode shows the video icon and video mode shows the video toggle icon. The camera
        // icon is used only when there is no core.
        int cameraTypeIcon = R.drawable.camera;
        if (_Core != null) {
            switch (_Core.getCameraState().getCaptureMode()) {
                case Photo:
                    cameraTypeIcon = R.drawable.video;
                    break;
                case Video:
                    cameraTypeIcon = R.drawable.videotoggle;
                    break;
            }
        }
        if (btnSwitchCaptureMode != null)
            btnSwitchCaptureMode.setBackgroundResource(cameraTypeIcon);
    }

    private void refreshAllIcons() {
        // Redraws the flash, capture mode and camera switch icons from the core's current state.
        refreshFlashIcon();
        refreshCaptureModeIcon();
        refreshSwitchCameraIcon();
    }

    private void refreshSwitchCameraIcon() {

        // The back camera and the no-core case both show the front camera icon, and the front
        // camera shows its toggle icon.
        int switchCameraIcon = R.drawable.frontcamera;
        if (_Core != null) {
            switch (_Core.getCameraState().getCameraType()) {
                case Front:
                    switchCameraIcon = R.drawable.frontcameratoggle;
                    break;
                case Back:
                    switchCameraIcon = R.drawable.frontcamera;
                    break;
            }
        }
        if (btnSwitchCamera != null)
            btnSwitchCamera.setBackgroundResource(switchCameraIcon);
    }

    /************************************************************
     * Life cycle functions
     ***********************************************************/
    /*
     * Open album creation dialog
     */
    private void showAlbumDialog() {
        // Disabling the text stops a second dialog from opening. onFinishAlbumDialog enables it
        // again.
        albumNameText.setEnabled(false);
        // The dialog lists every album, most recently updated first, and lets the user create or
        // select one.
        AlbumDialog albumDialog = new AlbumDialog(AlbumGridDisplayMode.DIALOG_CREATE_OR_SELECT,
                Album.getAllAlbumsByLastUpdatedDesc());
        albumDialog.show(getFragmentManager(), null);
    }

    /*
     * Open Media Gallery
     */
    private void openMediaGallery() {

        // Opens AlbumGalleryActivity with a leftward slide, the opposite direction to the camera
        // roll.
        Intent openGalleryIntent = new Intent(ViewFinderActivity.this, AlbumGalleryActivity.class);
        startActivity(openGalleryIntent);
        TransitionUtils.slideContentViewLeft(ViewFinderActivity.this);
    }

    /*
     * Update album name text view
     */
    private void initializeAlbumNameTextView() {
        // Shows the core's current album name first, then makes the text open the album dialog.
        if (albumNameText != null) {
            updateAlbumNameText();
            albumNameText.setOnClickListener(albumNameTextOnClickListener);
        }
    }

    private void updateAlbumNameText() {
        // With no current album the text is empty. A null album name leaves the previous text in
        // place.
        if (albumNameText != null && _Core != null) {
            Album album = _Core.getCurrentAlbum();
            String text = new String();
            if (album != null)
                text = album.getName();

            if (text != null) {
                albumNameText.setText(text);
            }
        }
        // This check runs whether or not the core exists, so any album refresh while the border is
        // showing finishes the album-name step and moves the tutorial on.
        if (_IsTutAlbumNameShowing) {
            // Update tutorial state and progress
            hideAlbumNameTutorial();
            showNextTutorial();
        }
    }

    private void initWindow() {
        // requestWindowFeature must come before the content view is set, which is why Create calls
        // this first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on as long as this window is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The settings panel always starts collapsed when the screen comes back.
        if (settingsPanel != null) {
            settingsPanel.collapsePane();
        }

        SetupManager setupManager = new SetupManager(getApplicationContext());
        // Setup status is read again on every resume, not taken from the value captured in Create.
        boolean isSetupComplete = setupManager.isSetupComplete();

        if (isSetupComplete) {
            // Restores the idle state for the current camera and mode. This also replaces the
            // start-up state that initializeUIControls set, because onResume runs after onCreate.
            if (_Core != null) {
                switch (_Core.getCameraState().getCameraType()) {
                    case Front:
                        switch (_Core.getCameraState().getCaptureMode()) {
                            case Photo:
                                _ViewStateManager
                                        .setViewState(_ViewStateManager.ViewStateFrontPhotoCameraIdle);
                                break;
                            case Video:
                                // In video mode the timer is reset, because onPause stopped any
                                // recording.
                                stopTimer();
                                _ViewStateManager
                                        .setViewState(_ViewStateManager.ViewStateFrontVideoCameraIdle);
                                break;
                        }
                        break;
                    case Back:
                        switch (_Core.getCameraState().getCaptureMode()) {
                            case Photo:
                                _ViewStateManager
                                        .setViewState(_ViewStateManager.ViewStateBackPhotoCameraIdle);
                                break;
                            case Video:
                                stopTimer();
                                _ViewStateManager
                                        .setViewState(_ViewStateManager.ViewStateBackVideoCameraIdle);
                                break;
                        }

                        break;
                }
            }
        } else if (_CatastrophyState == CatastrophyState.None) {
            // If setup is still incomplete, the first-run state with the welcome text is shown
            // instead, unless a missing prerequisite put up the error screen.
            _ViewStateManager.setViewState(_ViewStateManager.ViewStateFirstRun);
        }
        // All icons are redrawn, because the camera state may have changed while the screen was
        // away.
        refreshAllIcons();
        // Clears the darkening that a fling applied before opening another activity.
        if (fadeView != null)
            fadeView.getBackground().setAlpha(0);

        if (app != null) {
            // The file observer service is started and then bound on every resume, and onPause
            // unbinds it. BIND_NOT_FOREGROUND keeps the binding from raising the service's
            // priority to foreground level.
            startService(app.getFileObserverServiceIntent());
            bindService(app.getFileObserverServiceIntent(),
                    app.getFileObserverServiceConnection(), Context.BIND_NOT_FOREGROUND);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (_Core != null) {
                // A recording that is running or still being prepared is stopped before the
                // activity leaves the screen.
                if (_Core.getCameraState().getState() == State.Recording
                        || _Core.getCameraState().getState() == State.PreparingVideoRecording) {
                    _Core.stopVideoRecording(false);
                }
            }

            // Resets the timer display to zero even when nothing was recording.
            stopTimer();

            if (settingsPanel != null)
                settingsPanel.collapsePane();

            // Removing the preview touch listener blocks captures until the core reports
            // ReadyToCapture again and attaches it anew.
            if (_Surface != null)
                _Surface.setOnTouchListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // btnAuto is looked up on the error path too, so its parent is available even after a
        // failed start.
        LinearLayout ll = (LinearLayout) btnAuto.getParent();
        if (ll != null)
            ll.setVisibility(View.GONE);
        if (app != null) {
            // Matches the bind in onResume. When app is null, both the bind and the unbind are
            // skipped.
            unbindService(app.getFileObserverServiceConnection());
        }
    }

    private SurfaceView getCameraPreview() {
        return _Surface;
    }

    private void setCameraPreview(final SurfaceView mCameraPreview) {
        _Surface = mCameraPreview;
    }

    private SmartCameraCore getCore() {
        return _Core;
    }

    private void currentAlbumUpdated() {
        // Leading and trailing spaces are trimmed before the name goes to the core. A failure is
        // logged, and the text is then reloaded from the core's current album.
        String albumName = albumNameText.getText().toString().trim();
        try {
            _Core.setCurrentAlbum(albumName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateAlbumNameText();
    }

    private void configureToolbarForCurrentOrientation() {
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: first the settings panel, then the quick help overlay, then
        // the quick menu. Only when none of these is open does the activity handle back itself.
        LinearLayout ll = (LinearLayout) findViewById(R.id.albumMenuContainer);
        if (settingsPanel.isExpanded()) {
            settingsPanel.collapsePane();
        } else if (_IsTutSwipeShowing) {
            hideQuickHelp();
        } else if (ll.getVisibility() == View.VISIBLE) {
            hideQuickMenu(ll);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configureToolbarForCurrentOrientation();
        // The core is told about the rotation change only if it exists.
        if (_Core != null)
            _Core.rotationChanged();
    }

    /**
     * Reverses hideAllResourcesOnPhotoCapture: the bar, thumbnail and albums button come back and
     * the bar slides up.
     */
    public void showAllResourcesOnPhotoCaptured() {
        bottomBar.setVisibility(View.VISIBLE);
        thumbnail.setVisibility(View.VISIBLE);
        openAlbumsBtn.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.slide_up);
        bottomBar.startAnimation(animation);
    }

    public void startTimer() {
        if (mTimer == null) {
            // A daemon timer thread, so a running timer does not keep the process alive.
            mTimer = new Timer("VideoRecordingTimer", true);
            // The first tick runs at once and then one tick runs every 1000 ms, so the display
            // reads 00 : 00 : 01 right after a recording starts.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The counters are changed inside a Runnable posted to the text view, so every
                    // update and redraw happens on the UI thread.
                    timerTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            mSeconds++;

                            // Seconds carry into minutes, and minutes into hours. For example,
                            // 00:59:59 becomes 01:00:00 on the next tick.
                            if (mSeconds == 60) {
                                mSeconds = 0;

                                mMinutes++;
                            }
                            if (mMinutes == 60) {
                                mMinutes = 0;
                                mHours++;
                            }

                            updateTimerText();
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    public void stopTimer() {
        if (mTimer != null) {
            // Cancels future ticks and clears the field so startTimer can create a new timer. The
            // counters are then reset and the display shows 00 : 00 : 00.
            mTimer.cancel();
            mTimer = null;
        }

        mSeconds = 0;
        mMinutes = 0;
        mHours = 0;

        updateTimerText();
    }

    private void updateTimerText() {
        // Each field is padded to two digits. For example, 1 hour, 5 minutes and 30 seconds shows
        // as "01 : 05 : 30", and hours above 99 show all their digits.
        if (timerTextView != null)
            timerTextView.setText((mHours > 9 ? String.valueOf(mHours) : "0" + mHours)
                    + " : " + ((mMinutes > 9) ? String.valueOf(mMinutes) : "0" + mMinutes)
                    + " : "
                    + ((mSeconds > 9) ? String.valueOf(mSeconds) : "0" + mSeconds));

    }

    private void startFocusUi(int x, int y) {
        Point point = new Point();
        point.x = x;
        point.y = y;
        // The overlay gets the tap point together with the preview's height and then its width, in
        // that order.
        focusOverlay.setLocation(point, _Surface.getHeight(), _Surface.getWidth());
        Animation focusIndicatorAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.focus_indicator_animation);
        focusOverlay.startAnimation(focusIndicatorAnimation);
    }

    protected void hideAllResourcesOnPhotoCapture() {
        // The thumbnail and albums button hide at once. The bottom bar slides down and becomes
        // INVISIBLE only when the animation ends.
        thumbnail.setVisibility(View.INVISIBLE);
        openAlbumsBtn.setVisibility(View.INVISIBLE);
        // When the bar is already hidden, no animation runs, so repeated calls do not replay the
        // slide.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_down);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBar.setVisibility(View.INVISIBLE);

                }
            });
            bottomBar.startAnimation(animation);
        }
    }

    private void fadeOutTheFadeView() {
        // Draws a black image at alpha 150 out of 255, which partly darkens the screen while
        // another activity opens.
        fadeView.setBackgroundResource(R.drawable.black_image);
        fadeView.getBackground().setAlpha(150);
    }

    /**
     * Initialize UI components and set up touch / gesture handlers
     */
    private void initializeUIControls() {
        // A new manager is created on each call, and setContentView replaces the whole view tree.
        // On the error path, the views from an earlier call are discarded.
        _ViewStateManager = this.new ViewStateManager();
        setContentView(R.layout.view_finder);

        btnSwitchCaptureMode = findViewById(R.id.btn_capture_mode);
        btnSwitchCamera = findViewById(R.id.btn_switch_camera);
        timerTextView = (TextView) findViewById(R.id.timertv);
        btnFlashMode = findViewById(R.id.btn_flash);

        albumNameText = (TextView) findViewById(R.id.albumNameText);

        albumMenuButton = (ImageButton) findViewById(R.id.btnAlbumMenu);

        thumbnail = (ImageView) findViewById(R.id.thumbnail);

        settingsPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        emptySlider = findViewById(R.id.emptySlider);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);

        txtSwitchCaptureMode = findViewById(R.id.videoText);
        txtFlash = findViewById(R.id.flashText);
        txtSwitchCamera = findViewById(R.id.switchCameraText);

        menuGiveFeedback = findViewById(R.id.giveFeedback);
        menuGetHelp = findViewById(R.id.getHelp);

        focusOverlay = (FocusOverlayView) findViewById(R.id.focus_indicator);
        openAlbumsBtn = (ImageButton) findViewById(R.id.viewFinderOpenAlbumsBtn);
        photoCaptureFeedbackView = (ImageView) findViewById(R.id.captureFeedbackView);

        btnAuto = (Button) findViewById(R.id.btn_auto);
        btnDefault = (Button) findViewById(R.id.btn_default);

        fadeView = (ImageView) findViewById(R.id.fadeView);
        // Raised above its siblings so the darkening covers the rest of the screen.
        fadeView.bringToFront();

        // On a failed start only the views above are looked up. The detectors, listeners, panel
        // setup, view state and tutorial are skipped, and the caller shows the error instead.
        if (_IsInitializationSuccessful) {
            // Must run before the listeners are attached, because it sets unsupported controls to
            // null and the null checks below then skip them.
            configureUIForDeviceCapability();

            setCameraPreview((SurfaceView) findViewById(R.id.camera_preview));

            _ScaleDetectorCameraPreview = new ScaleGestureDetector(getApplicationContext(),
                    new ScaleListener());
            _GestureDetectorSurfaceView = new GestureDetector(getApplicationContext(),
                    new GestureListenerSurfaceView());
            _GestureDetectorBottomBar = new GestureDetector(getApplicationContext(), new GestureListenerBottomBar());
            bottomBar.setOnTouchListener(BottomBarOnTouchListener);
            initializeAlbumNameTextView();

            if (thumbnail != null)
                thumbnail.setOnClickListener(thumbnailOnClickListener);
            if (btnSwitchCaptureMode != null)
                btnSwitchCaptureMode.setOnClickListener(CaptureModeClickListener);

            if (btnSwitchCamera != null)
                btnSwitchCamera.setOnClickListener(SwitchCameraClickListener);

            if (btnFlashMode != null)
                btnFlashMode.setOnClickListener(FlashModeClickListener);

            if (bottomBar != null)
                bottomBar.setOnClickListener(BottomBarOnClickListener);

            if (menuGiveFeedback != null)
                menuGiveFeedback.setOnClickListener(giveFeedbackOnClickListener);

            if (menuGetHelp != null)
                menuGetHelp.setOnClickListener(getHelpOnClickListener);

            if (openAlbumsBtn != null)
                openAlbumsBtn.setOnClickListener(openAlbumsBtnClickListener);
            if (albumMenuButton != null)
                albumMenuButton.setOnClickListener(quickMenuButtonClickListener);

            if (btnAuto != null)
                btnAuto.setOnClickListener(autoButtonClickListener);
            if (btnDefault != null)
                btnDefault.setOnClickListener(defaultButtonClickListener);

            if (settingsPanel != null) {
                // A panel height of zero hides the panel completely when collapsed, so it opens
                // only through code: bottom bar taps and upward flings.
                settingsPanel
                        .setPanelHeight(0);
                settingsPanel.setEnabled(true);
                settingsPanel.setSlidingEnabled(true);
                settingsPanel.setShadowDrawable(null);
                settingsPanel.setEnableDragViewTouchEvents(true);

                emptySlider.setOnTouchListener(SurfaceOnTouchListener);

                settingsPanel.setPanelSlideListener(new PanelSlideListener() {
                    // The bottom bar, thumbnail, timer and album menu button fade in step with the
                    // panel's slide offset. Any failure is logged so the slide continues.
                    public void onPanelSlide(View panel, float slideOffset) {
                        try {
                            bottomBar.setAlpha(slideOffset);
                            thumbnail.setAlpha(slideOffset);
                            timerTextView.setAlpha(slideOffset);
                            albumMenuButton.setAlpha(slideOffset);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onPanelExpanded(View panel) {
                        // While the panel is expanded, the controls beneath it are made
                        // non-clickable, and they become clickable again when it collapses.
                        bottomBar.setClickable(false);
                        thumbnail.setClickable(false);
                        albumNameText.setClickable(false);
                        albumMenuButton.setClickable(false);
                    }

                    public void onPanelCollapsed(View panel) {
                        bottomBar.setClickable(true);
                        thumbnail.setClickable(true);
                        albumNameText.setClickable(true);
                        albumMenuButton.setClickable(true);
                    }

                    public void onPanelAnchored(View panel) {
                    }
                });
            }

            // Returning users start in the normal state, and first-run users see the welcome text.
            if (!_IsFirstRun) {
                _ViewStateManager.setViewState(_ViewStateManager.ViewStateAppStart);
            } else {
                _ViewStateManager.setViewState(_ViewStateManager.ViewStateFirstRun);
            }

            // The tutorial starts after the view state is set, so its overlays are added on top of
            // the finished layout.
            initializeTutorialState();
            refreshAllIcons();
        }
    }

    Bitmap getMirroredBitmap(Bitmap src) {
        Matrix m = new Matrix();
        // A scale of -1 on x mirrors the image horizontally. The result is a new bitmap of the
        // same size, made without filtering.
        m.preScale(-1, 1);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);

        return dst;
    }

    public void animateMediaCapture() {
        // The core's latest thumbnail is shown in the feedback view. If there is none, no
        // animation runs.
        Bitmap bitmap = _Core.getLastMediaThumbnail();
        if (bitmap != null) {
            final ImageView feedbackView = (ImageView) findViewById(R.id.captureFeedbackView);
            feedbackView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The feedback view swallows every touch while it is shown, so taps cannot reach the
            // preview below it during the animation.
            feedbackView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Front camera thumbnails are mirrored so they match the mirrored preview the user
            // saw.
            if (_Core.getCameraState().getCameraType() == CameraType.Front) {
                bitmap = getMirroredBitmap(bitmap);
            }
            feedbackView.setImageBitmap(bitmap);

            Animation slideLeftAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.capture_feedback);
            slideLeftAnimation.setAnimationListener(new AnimationListener() {
                ImageView imageView = feedbackView;

                @Override
                public void onAnimationStart(Animation animation) {
                    if (imageView != null)
                        imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the animation ends, the view is hidden and its bitmap is released, and
                    // the controls hidden during capture are shown again.
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                        imageView.setImageBitmap(null);
                    }
                    showAllResourcesOnPhotoCaptured();
                }
            });

            feedbackView.startAnimation(slideLeftAnimation);
        }
    }

    /************************************************************
     * State Managers
     ***********************************************************/

    private class SmartCameraStateChangeListener implements ISmartCameraStateChangeListener {
        /**
         * Called by the core on each state change. Initialized restores the start state after a
         * catastrophic error, so the error view is hidden again.
         */
        public void StateChanged(State state) {
            switch (state) {
                case Initialized:
                    /*
                     * If we were in catastrophic failure state, we recover.
                     */
                    if (_ViewStateManager.getViewState() == _ViewStateManager.ViewStateCatastrophicError) {
                        _ViewStateManager
                                .setViewState(_ViewStateManager.ViewStateAppStart);
                    }
                    break;
                case ReadyToCapture:
                    // ReadyToCapture clears the focus indicator, attaches the preview touch
                    // listener again, moves the tutorial on if it is unfinished, and redraws the
                    // icons.
                    focusOverlay.clear();
                    _Surface.setOnTouchListener(SurfaceOnTouchListener);
                    if (!_TutorialCompletelyDone) {
                        showNextTutorial();
                    }
                    refreshAllIcons();
                    break;
                case CapturingPhoto: {
                    // The controls hide while a photo is taken. animateMediaCapture shows them
                    // again after the capture animation.
                    hideAllResourcesOnPhotoCapture();
                }
                break;
                case Recording:
                    // Attaching the listener again here lets the next tap stop the recording.
                    _Surface.setOnTouchListener(SurfaceOnTouchListener);
                    break;
                case CatastrophicFailure:
                    // Only a camera that is in use shows an error screen. Other failure reasons
                    // leave the screen unchanged.
                    switch (_Core.getCameraState().getCatastrophicFailureReason()) {
                        case CameraInUse:
                            _ViewStateManager
                                    .setViewState(_ViewStateManager.ViewStateCatastrophicError);
                            // The error view is added after the state is applied. A newly inflated
                            // view is visible by default, so it still shows.
                            loadErrorView(R.string.ErrorCameraInUse);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class ViewStateManager {

        public ViewStateManager() {
            // All preset states are built once, here, and reused by identity, so getViewState can
            // be compared with a preset using ==.
            initializeViewStates();
        }

        public void setViewState(ViewState state) {
            // The state is recorded before it is applied, so it is current even while its
            // visibilities are being set.
            currentViewState = state;
            processViewState(state);

        }

        public ViewState getViewState() {
            return currentViewState;
        }

        private void processViewState(ViewState state) {
            // Each button and its label share one visibility field, so the two always appear and
            // disappear together.
            setVisibility(btnSwitchCaptureMode, state.captureMode);
            setVisibility(txtSwitchCaptureMode, state.captureMode);

            setVisibility(btnFlashMode, state.flashMode);
            setVisibility(txtFlash, state.flashMode);

            setVisibility(btnSwitchCamera, state.switchCamera);
            setVisibility(txtSwitchCamera, state.switchCamera);
            setVisibility(timerTextView, state.timer);
            setVisibility(albumNameText, state.albumName);
            setVisibility(_Surface, state.surfaceView);
            setVisibility(welcomeMessageRoot, state.welcomeText);
            setVisibility(errorMessageRoot, state.errorText);
            setVisibility(thumbnail, state.thumbnail);
            setVisibility(bottomBar, state.bottomBarPanel);
        }

        private void setVisibility(View view, int visibility) {
            // Null views are skipped. Controls removed for lack of device support, and views that
            // were never assigned, are left as they are.
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        private void initializeViewStates() {
            // The first-run state matches the app-start state except that the welcome text is
            // visible.
            ViewStateFirstRun = this.new ViewState();
            ViewStateFirstRun.captureMode = View.VISIBLE;
            ViewStateFirstRun.flashMode = View.VISIBLE;
            ViewStateFirstRun.switchCamera = View.VISIBLE;
            ViewStateFirstRun.timer = View.GONE;
            ViewStateFirstRun.albumName = View.VISIBLE;
            ViewStateFirstRun.surfaceView = View.VISIBLE;
            ViewStateFirstRun.welcomeText = View.VISIBLE;
            ViewStateFirstRun.thumbnail = View.VISIBLE;
            ViewStateFirstRun.errorText = View.GONE;
            ViewStateFirstRun.bottomBarPanel = View.VISIBLE;

            ViewStateAppStart = this.new ViewState();
            ViewStateAppStart.captureMode = View.VISIBLE;
            ViewStateAppStart.flashMode = View.VISIBLE;
            ViewStateAppStart.switchCamera = View.VISIBLE;
            ViewStateAppStart.timer = View.GONE;
            ViewStateAppStart.albumName = View.VISIBLE;
            ViewStateAppStart.surfaceView = View.VISIBLE;
            ViewStateAppStart.welcomeText = View.GONE;
            ViewStateAppStart.thumbnail = View.VISIBLE;
            ViewStateAppStart.errorText = View.GONE;
            ViewStateAppStart.bottomBarPanel = View.VISIBLE;

            // The front camera presets hide the flash control, and the back camera presets show
            // it.
            ViewStateFrontPhotoCameraIdle = this.new ViewState();
            ViewStateFrontPhotoCameraIdle.captureMode = View.VISIBLE;
            ViewStateFrontPhotoCameraIdle.flashMode = View.GONE;
            ViewStateFrontPhotoCameraIdle.switchCamera = View.VISIBLE;
            ViewStateFrontPhotoCameraIdle.timer = View.GONE;
            ViewStateFrontPhotoCameraIdle.albumName = View.VISIBLE;
            ViewStateFrontPhotoCameraIdle.surfaceView = View.VISIBLE;
            ViewStateFrontPhotoCameraIdle.welcomeText = View.GONE;
            ViewStateFrontPhotoCameraIdle.thumbnail = View.VISIBLE;
            ViewStateFrontPhotoCameraIdle.errorText = View.GONE;
            ViewStateFrontPhotoCameraIdle.bottomBarPanel = View.VISIBLE;

            ViewStateFrontVideoCameraIdle = this.new ViewState();
            ViewStateFrontVideoCameraIdle.captureMode = View.VISIBLE;
            ViewStateFrontVideoCameraIdle.flashMode = View.GONE;
            ViewStateFrontVideoCameraIdle.switchCamera = View.VISIBLE;
            ViewStateFrontVideoCameraIdle.timer = View.VISIBLE;
            ViewStateFrontVideoCameraIdle.albumName = View.VISIBLE;
            ViewStateFrontVideoCameraIdle.surfaceView = View.VISIBLE;
            ViewStateFrontVideoCameraIdle.welcomeText = View.GONE;
            ViewStateFrontVideoCameraIdle.thumbnail = View.VISIBLE;
            ViewStateFrontVideoCameraIdle.errorText = View.GONE;
            ViewStateFrontVideoCameraIdle.bottomBarPanel = View.VISIBLE;

            ViewStateBackPhotoCameraIdle = this.new ViewState();
            ViewStateBackPhotoCameraIdle.captureMode = View.VISIBLE;
            ViewStateBackPhotoCameraIdle.flashMode = View.VISIBLE;
            ViewStateBackPhotoCameraIdle.switchCamera = View.VISIBLE;
            ViewStateBackPhotoCameraIdle.timer = View.GONE;
            ViewStateBackPhotoCameraIdle.albumName = View.VISIBLE;
            ViewStateBackPhotoCameraIdle.surfaceView = View.VISIBLE;
            ViewStateBackPhotoCameraIdle.welcomeText = View.GONE;
            ViewStateBackPhotoCameraIdle.thumbnail = View.VISIBLE;
            ViewStateBackPhotoCameraIdle.errorText = View.GONE;
            ViewStateBackPhotoCameraIdle.bottomBarPanel = View.VISIBLE;

            ViewStateBackVideoCameraIdle = this.new ViewState();
            ViewStateBackVideoCameraIdle.captureMode = View.VISIBLE;
            ViewStateBackVideoCameraIdle.flashMode = View.VISIBLE;
            ViewStateBackVideoCameraIdle.switchCamera = View.VISIBLE;
            ViewStateBackVideoCameraIdle.timer = View.VISIBLE;
            ViewStateBackVideoCameraIdle.albumName = View.VISIBLE;
            ViewStateBackVideoCameraIdle.surfaceView = View.VISIBLE;
            ViewStateBackVideoCameraIdle.welcomeText = View.GONE;
            ViewStateBackVideoCameraIdle.thumbnail = View.VISIBLE;
            ViewStateBackVideoCameraIdle.errorText = View.GONE;
            ViewStateBackVideoCameraIdle.bottomBarPanel = View.VISIBLE;

            // While recording, only the timer and the preview stay visible. The bottom bar is
            // INVISIBLE rather than GONE, so it keeps its place in the layout.
            ViewStateFrontVideoRecording = this.new ViewState();
            ViewStateFrontVideoRecording.captureMode = View.GONE;
            ViewStateFrontVideoRecording.flashMode = View.GONE;
            ViewStateFrontVideoRecording.switchCamera = View.GONE;
            ViewStateFrontVideoRecording.timer = View.VISIBLE;
            ViewStateFrontVideoRecording.albumName = View.GONE;
            ViewStateFrontVideoRecording.surfaceView = View.VISIBLE;
            ViewStateFrontVideoRecording.welcomeText = View.GONE;
            ViewStateFrontVideoRecording.thumbnail = View.GONE;
            ViewStateFrontVideoRecording.errorText = View.GONE;
            ViewStateFrontVideoRecording.bottomBarPanel = View.INVISIBLE;

            ViewStateBackVideoRecording = this.new ViewState();
            ViewStateBackVideoRecording.captureMode = View.GONE;
            ViewStateBackVideoRecording.flashMode = View.GONE;
            ViewStateBackVideoRecording.switchCamera = View.GONE;
            ViewStateBackVideoRecording.timer = View.VISIBLE;
            ViewStateBackVideoRecording.albumName = View.GONE;
            ViewStateBackVideoRecording.surfaceView = View.VISIBLE;
            ViewStateBackVideoRecording.welcomeText = View.GONE;
            ViewStateBackVideoRecording.thumbnail = View.GONE;
            ViewStateBackVideoRecording.errorText = View.GONE;
            ViewStateBackVideoRecording.bottomBarPanel = View.INVISIBLE;

            // The error state hides the preview and the camera controls and shows the error text.
            // The thumbnail and bottom bar stay visible.
            ViewStateCatastrophicError = this.new ViewState();
            ViewStateCatastrophicError.captureMode = View.GONE;
            ViewStateCatastrophicError.flashMode = View.GONE;
            ViewStateCatastrophicError.switchCamera = View.GONE;
            ViewStateCatastrophicError.timer = View.GONE;
            ViewStateCatastrophicError.albumName = View.GONE;
            ViewStateCatastrophicError.surfaceView = View.GONE;
            ViewStateCatastrophicError.welcomeText = View.GONE;
            ViewStateCatastrophicError.thumbnail = View.VISIBLE;
            ViewStateCatastrophicError.errorText = View.VISIBLE;
            ViewStateCatastrophicError.bottomBarPanel = View.VISIBLE;
        }

        private class ViewState {
            /**
             * Each field holds a View visibility constant: VISIBLE, INVISIBLE or GONE.
             */
            private int captureMode;
            private int flashMode;
            private int switchCamera;
            private int timer;
            private int albumName;
            private int surfaceView;
            private int welcomeText;
            private int errorText;
            private int thumbnail;
            private int bottomBarPanel;
        }

        /**
         * Null until the first setViewState call.
         */
        private ViewState currentViewState;

        private ViewState ViewStateFirstRun;
        private ViewState ViewStateAppStart;

        private ViewState ViewStateFrontPhotoCameraIdle;
        private ViewState ViewStateFrontVideoCameraIdle;
        private ViewState ViewStateBackPhotoCameraIdle;
        private ViewState ViewStateBackVideoCameraIdle;

        private ViewState ViewStateFrontVideoRecording;
        private ViewState ViewStateBackVideoRecording;
        private ViewState ViewStateCatastrophicError;

    }

    /**
     * Only None, NoExternalStorage, NoCameras and DbSetupError are ever assigned in this class.
     * Every value but the two missing prerequisites falls back to the generic error text.
     */
    private enum CatastrophyState {
        None,
        NoExternalStorage,
        DbSetupError,
        DbInitializationError,
        NoCameras,
        CameraOpenInOtherApp,
        NotEnoughStorage
    }

    @Override
    public void onFinishAlbumDialog(String albumNameText) {
        // The parameter hides the field with the same name, so this.albumNameText below is the
        // TextView. An empty result keeps the current text, a non-empty one replaces it, and in
        // both cases the album is committed and the text is enabled again.
        if (albumNameText.isEmpty()) {
            if ((albumNameText.equals(getResources().getString(R.string.default_album_name)))) {
                albumMenuButton.setEnabled(false);
            } else {
                albumMenuButton.setEnabled(true);
            }
        } else {
            this.albumNameText.setText(albumNameText);
        }
        currentAlbumUpdated();
        this.albumNameText.setEnabled(true);

    }

    @Override
    public void onMediaCaptured() {
        // The core calls this after a capture completes, and the thumbnail animation starts from
        // it.
        animateMediaCapture();
    }

    /**
     * Assigned in initializeUIControls. animateMediaCapture looks up the same view by id again.
     */
    ImageView photoCaptureFeedbackView;
}
