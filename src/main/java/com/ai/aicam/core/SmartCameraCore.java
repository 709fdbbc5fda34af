package com.ai.aicam.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.ai.aicam.common.CameraType;
import com.ai.aicam.common.CaptureMode;
import com.ai.aicam.common.DeviceStateHelper;
import com.ai.aicam.common.FlashMode;
import com.ai.aicam.common.FocusMode;
import com.ai.aicam.common.Orientation;
import com.ai.aicam.common.Rotation;
import com.ai.aicam.common.UiUtils;
import com.ai.aicam.common.VibrationUtils;
import com.ai.aicam.common.ZoomMode;
import com.ai.aicam.configuration.UserPreferences;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * This class is responsible for controlling camera, initializing camera, taking photos and videos, managing camera's state.
 * Activity for capturing photos and videos will delegate core-level actions to this class' public methods.
 */
public class SmartCameraCore implements SurfaceHolder.Callback {

	// constants
	private static final String TEST_TAG = "Core";

	// members
	private static Camera _Camera = null;
	private Activity _Context = null;
	private SurfaceView _Surface = null;
	private CameraState _CameraState = null;
	private DeviceState _DeviceState = null;
	private Album _CurrentAlbum = null;
	private Media _FileInRecording = null;
	private ISmartCameraStateChangeListener _StateChangeListener = null;
	private Media _LastCapturedMedia = null;
	BitmapWorkerTask getLastMediaThumbnailTask;
	UserPreferences _Preferences = null;
	MediaRecorder _Recorder = null;
	public String[] allFiles;
	
	// constructor
	public SmartCameraCore(Activity context) throws AiException {
        // store context
        setContext(context);

        // initialize members and properties
		_CameraState = new CameraState();
		_DeviceState = new DeviceState();
		_Preferences = new UserPreferences(context);
		SmartCameraGlobals.setBitmapCache(new SmartCameraBitmapCache(getContext()));

		// restore current album from shared preferences
        _CurrentAlbum = _Preferences.getCurrentAlbum();

        // if current album is not found, throw an exception to notify UI and let it know whether there was an exception or not
		if (_CurrentAlbum == null) {
			// Thrown only when the exception carries a message.
			AiException aie = new AiException(ExceptionType.DbError);

			// if there's no error message, meaning there's no error at all, don't throw the unknown exception
			if (aie.get_Message() != null)
				throw aie;
		}
    }

	public void openLastMediaInGallery() {
		
	}

    public Album getCurrentAlbum() {
        return _CurrentAlbum;
    }
	
    private void setCurrentAlbum(Album album) {
    	_CurrentAlbum = album;
    
    	_Preferences.setCurrentAlbum(album);
    }
    
    /**
     * An empty name selects the default album. An unknown name creates a new album, and if that
     * fails a DbError is thrown. The choice is persisted through the preferences.
     */
    public void setCurrentAlbum(String albumName) throws Exception {
    	Album album;
    	
    	// if the given album name is empty, set current album to default album
    	if (albumName.isEmpty() == false) {
    		// if an album is found with the given album name, set current album to that album, otherwise create a new album with the given album name
    		album = Album.getAlbum(albumName);
    		
    		if (album == null) {
    			album = Album.addAlbum(albumName);
    			
    			if (album == null)
    				throw new AiException(ExceptionType.DbError);
    		}
    	}
    	else {
    		album = _Preferences.getDefaultAlbum();
    	}
    	
    	setCurrentAlbum(album);
	}
	
	/**
	 * Must be called before the surface is created, or surfaceCreated never reaches this object.
	 * The push-buffers type is needed on older platforms and ignored on newer ones.
	 */
	public void setSurface(SurfaceView surface) {
		_Surface = surface;

		_Surface.getHolder().addCallback(this);
		_Surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public CameraState getCameraState() {
		return _CameraState;
	}

	public SurfaceView getSurface() {
		return _Surface;
	}
	
	/**
	 * Each known type releases the camera first, because uninitializeCamera resets the state to
	 * Uninitialized. Setting CatastrophicFailure afterwards makes it the final state, and the reason
	 * is set before it so the listener can read it. Unknown types leave the state untouched.
	 */
	private void processException(AiException exception) {
		switch (exception.getType()) {
		case CameraInUse:
			// if camera is in use, set state to catastrophic failure. UI is listening to state changes
			uninitializeCamera();

			_CameraState.setCatastrophicFailureReason(ExceptionType.CameraInUse);
			_CameraState.setState(State.CatastrophicFailure);
			break;

		case NoCameras:
			uninitializeCamera();

			_CameraState.setCatastrophicFailureReason(ExceptionType.NoCameras);
			_CameraState.setState(State.CatastrophicFailure);
			break;

		case NotEnoughStorage:

			uninitializeCamera();

			_CameraState.setCatastrophicFailureReason(ExceptionType.NotEnoughStorage);
			_CameraState.setState(State.CatastrophicFailure);
			break;

		default:
			// if exception type was not among know exceptions, do nothing
			break;
		}
	}
	
	private void initializeCamera() {
		// Any previous camera is released first. uninitializeCamera always leaves the state
		// Uninitialized, so the check below passes on every call.
		if (_CameraState.getState() != State.Uninitialized)
			uninitializeCamera();

		if (_CameraState.getState() == State.Uninitialized) {
			_CameraState.setState(State.Initializing);

			if (DeviceStateHelper.hasCamera(getContext())) {
				try {
					// get an instance of camera
					_Camera = getNewCameraInstance();

					if (_Camera != null) {
						// get current camera parameters
						Parameters params = _Camera.getParameters();

						// initialize zoom and update related properties
						initializeZoom(params);

						// initialize flash mode and update related properties
						initializeFlash(params);

						// initialize focus mode
						initializeFocusMode(params);

						// apply changes to camera
						_Camera.setParameters(params);

						// switch state to initialized
						_CameraState.setState(State.Initialized);
					}
				}
				catch (AiException e) {
					// if camera is not available, then set state to catastrophic failure and set catastrophic failure reason to the exception message
					uninitializeCamera();
					
					processException(e);
				}
				catch (Exception e) {
					// if camera access is denied by the system, then set state to catastrophic failure, and set catastrophic failure reason to CameraInUse
					uninitializeCamera();
					// Any other failure, such as the platform refusing access, is reported as
					// CameraInUse.
					processException(new AiException(ExceptionType.CameraInUse));
				}
			}
			else {
				// set state to catastrophic failure and set the reason to NoCameras
				_CameraState.setState(State.CatastrophicFailure);
				// The listener sees CatastrophicFailure, then Uninitialized, then
				// CatastrophicFailure again. The final reason is NoCameras.
				uninitializeCamera();
				processException(new AiException(ExceptionType.NoCameras));
			}
		}
	}
	
	private void initializeFocusMode(Parameters params) {
		if (DeviceStateHelper.isFocusModeSupported(_Camera, FocusMode.Auto))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	}
	
	/**
	 * FlashMode None means no mode has been chosen yet. The first run derives one from the
	 * supported list; later runs, including after camera or mode switches, reapply the stored
	 * choice. Without flash hardware or a supported list the mode stays None, and this runs again
	 * next time.
	 */
	private void initializeFlash(Parameters params) {
		// if flash mode is not set, then initialize flash according to currently active capture mode and number of supported flash modes
		if (_CameraState.getFlashMode() == FlashMode.None) {
			// if current device has flash, then initialize flash otherwise do nothing
			if (DeviceStateHelper.hasFlash(getContext())) {
				// get supported flash modes
				List<String> supportedFlashModes = params.getSupportedFlashModes();

				if (supportedFlashModes != null) {
					// update which flash modes are supported
					for (int i = 0; i < supportedFlashModes.size(); i++) {
						String flashMode = supportedFlashModes.get(i);

						// Support flags are only ever set here. Only reset() clears them, and it
						// runs only from the CameraState constructor, so after a camera switch
						// they hold the union of both cameras.
						if (flashMode.contains(Camera.Parameters.FLASH_MODE_AUTO))
							_CameraState.setIsFlashModeAutoSupported(true);
						else if (flashMode.contains(Camera.Parameters.FLASH_MODE_ON))
							_CameraState.setIsFlashModeOnSupported(true);
						else if (flashMode.contains(Camera.Parameters.FLASH_MODE_OFF))
							_CameraState.setIsFlashModeOffSupported(true);
						else if (flashMode.contains(Camera.Parameters.FLASH_MODE_TORCH))
							_CameraState.setIsFlashModeTorchSupported(true);
					}

					// if capture mode is photo, initialize flash mode to auto if it's supported, otherwise to off
					if (_CameraState._IsFlashModeAutoSupported && _CameraState.getCaptureMode() == CaptureMode.Photo) {
						// Video starts with the flash off even when auto is supported.
						params.setFlashMode(Parameters.FLASH_MODE_AUTO);
						_CameraState.setFlashMode(FlashMode.Auto);
					}
					else {
						// if capture mode is video or if auto flash mode is not supported, initialize flash to off
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						_CameraState.setFlashMode(FlashMode.Off);
					}
				}
			}
		}
		else {
			// if flash mode was previously set, then restore flash mode
			setFlashMode(params, _CameraState.getFlashMode());
		}
	}
	
	/**
	 * Modes other than Auto, Off and On, including None, leave the parameter unchanged. In video,
	 * setParametersVideoMode later turns On into torch.
	 */
	private void setFlashMode(Parameters params, FlashMode flashMode) {
		switch (flashMode) {
		case Auto:
			params.setFlashMode(Parameters.FLASH_MODE_AUTO);
			break;

		case Off:
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			break;

		case On:
			params.setFlashMode(Parameters.FLASH_MODE_ON);
			break;

		default:
			break;
		}
	}

	private void initializeZoom(Parameters params) {
		// update zoom support property
		boolean isZoomSupported = params.isZoomSupported();
		_CameraState.setIsZoomSupported(isZoomSupported);

		if (isZoomSupported) {
			// update camera state with max zoom level and zoom step
			int maxZoomLevel = params.getMaxZoom();

			_CameraState.setMaxZoomLevel(maxZoomLevel);

			// set zoom steps appropriately. If total number of zoom level is more than 10, split it into 10. Otherwise, increment/decrement by one
			_CameraState.setZoomStep(maxZoomLevel > 10 ? maxZoomLevel / 10 : 1);
		}
	}

	/**
	 * Photo mode sets both the saved JPEG rotation and the display orientation; video mode sets
	 * only the display. Example: back camera at Rotation_0 gives 90 for both.
	 */
	public void setCameraAndPreviewRotation() {
		int degree = 0;

		Parameters params = _Camera.getParameters();

		if (_CameraState.getCaptureMode() == CaptureMode.Photo) {
			int pictureRotation = 0;

			// adjust camera
			switch (_CameraState.getCameraType()) {
			case Front:
				switch (DeviceStateHelper.getRotation(getContext())) {
				case Rotation_0:
					pictureRotation = 270;
					degree = 90;
					break;
				case Rotation_90:
					pictureRotation = 0;
					degree = 0;
					break;
				case Rotation_180:
					pictureRotation = 270;
					degree = 270;
					break;
				case Rotation_270:
					pictureRotation = 180;
					degree = 180;
					break;
				default:
					break;
				}
				break;
			case Back:
				switch (DeviceStateHelper.getRotation(getContext())) {
				case Rotation_0:
					pictureRotation = 90;
					degree = 90;
					break;
				case Rotation_90:
					pictureRotation = 0;
					degree = 0;
					break;
				case Rotation_180:
					pictureRotation = 270;
					degree = 270;
					break;
				case Rotation_270:
					pictureRotation = 180;
					degree = 180;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			params.setRotation(pictureRotation);

			_Camera.setParameters(params);
		}
		else if (_CameraState.getCaptureMode() == CaptureMode.Video) {
			switch (DeviceStateHelper.getRotation(getContext())) {
			case Rotation_0:
				degree = 90;
				break;
			case Rotation_90:
				degree = 0;
				break;
			case Rotation_180:
				degree = 270;
				break;
			case Rotation_270:
				degree = 180;
				break;
			default:
				break;
			}

		}

		// Cases that match nothing leave the display orientation at 0.
		_Camera.setDisplayOrientation(degree);
	}
	
	public void captureImage(final Point pointToFocus) {
		boolean isCaptureAllowed = false;

		try {
			switch (_CameraState.getState()) {
			case ReadyToCapture:
				isCaptureAllowed = true;
				break;

			default:
				break;
			}

			if (isCaptureAllowed) {
				// turn on the capture flag
				_CameraState.setState(State.CapturingPhoto);
				
				// vibrate phone
				VibrationUtils.createShortVibration(getContext());
				
				// map touch location to surfaceview frame of reference
				int touchWidth = UiUtils.getDimForCurrentDensity(getContext(), 75);
				
				// calculate the touch span
				int left = (pointToFocus.x - touchWidth / 2 > 0) ? pointToFocus.x - touchWidth / 2 : 0;
				int top = (pointToFocus.y - touchWidth / 2 > 0) ? pointToFocus.y - touchWidth / 2 : 0;
				// The box is touchWidth on a side around the touch point. Example: a touch at
				// (50, 400) with touchWidth 150 gives left 0, top 325, right 150, bottom 475.
				int right = ((left + touchWidth) > _Surface.getWidth()) ? _Surface.getWidth() : (left + touchWidth);
				int bottom = ((top + touchWidth) > _Surface.getHeight()) ? _Surface.getHeight() : (top + touchWidth);
				
				Rect touchRect = new Rect(left, top, right, bottom);
				
				// set focus areas and metering areas if device supports them
				Parameters params = _Camera.getParameters();

				// if focus areas are supported then set metering and focus areas accordingly
				if (params.getMaxNumFocusAreas() > 0) {
					// Camera focus and metering areas use a fixed -1000..1000 grid over the
					// preview, whatever its pixel size. So each edge is scaled by 2000 over the
					// view dimension and shifted by 1000. Multiplying before dividing keeps
					// integer precision. Example: on a 1080-wide view, left 540 maps to
					// 540*2000/1080-1000 = 0, and right 1080 maps to 1000.
					Rect focusRect = new Rect();
					
					// convert touch coordinates to camera frame of reference (camera coordinates range from -1000 to 1000)
					focusRect.set(touchRect.left * 2000 / _Surface.getWidth() - 1000, 
								  touchRect.top * 2000 / _Surface.getHeight() - 1000,
								  touchRect.right * 2000 / _Surface.getWidth() - 1000,
								  touchRect.bottom * 2000 / _Surface.getHeight() - 1000);
					
					// FocusArea [topLeft(x,y), bottomRight(x,y)] weight
					Area focusArea = new Area(focusRect, 1000);
					
					List<Area> focusAreas = new ArrayList<Area>();
					focusAreas.add(focusArea);
					
					// set metering areas if supported
					if (params.getMaxNumMeteringAreas() > 0) {
						params.setMeteringAreas(focusAreas);
					}
					
					params.setFocusAreas(focusAreas);
				}

				// enforce parameters
				_Camera.setParameters(params);
			
				// finally go ahead and take picture
				if (DeviceStateHelper.isAutoFocusSupported(getContext())) {
					// The picture is taken whether or not focusing succeeded; the flag is only
					// logged. The state stays CapturingPhoto until pictureCallBack finishes, so
					// taps in between are rejected by the switch above.
					_Camera.autoFocus(new Camera.AutoFocusCallback() {
						public void onAutoFocus(boolean focused, Camera camera) {
							Log.d(TEST_TAG, "onAutoFocus() " + focused);
							
							_Camera.takePicture(shutterCallBack, null, pictureCallBack);
					    }
					});
				}
				else {
					// if focusing is not supported, immediately take a picture
					_Camera.takePicture(shutterCallBack, null, pictureCallBack);
				}
			}
		}
        catch(Exception e){
        	restartCamera();
        }
	}
	
	public ShutterCallback shutterCallBack = new ShutterCallback() {
		public void onShutter() {
		}
	};

	public PictureCallback pictureCallBack = new PictureCallback() {
		public void onPictureTaken(final byte[] data, Camera camera) {
			Log.d(TEST_TAG, "Photo is captured.");

			// The platform stops the preview once a picture is taken, so it is restarted here,
			// before the file is written, to keep the viewfinder live.
			_Camera.startPreview();

			// save and index the file
			Media picFile = _CurrentAlbum.CreateNewMedia(MediaType.Photo);
			picFile.writeContent(data);
			picFile.save();
			
			Log.d(TEST_TAG, "Photo is saved in filesystem.");

			// save last captured media
			setLastMedia(picFile);
			
			// notify media is captured
			MediaCaptureCallback customCallback = (MediaCaptureCallback)_Context;
			customCallback.onMediaCaptured();
			
			MediaScannerConnection.scanFile(SmartCameraGlobals.getContext(), new String[]{picFile.getPath()}, 
								null, null);

			// A new capture is accepted only from this point on.
			_CameraState.setState(State.ReadyToCapture);
			
			Log.d(TEST_TAG, "Viewfinder is now ready to capture photo.");
		}
	};
	
	public interface MediaCaptureCallback {
		void onMediaCaptured();
	}
	
	/**
	 * Returns the cached tile-size bitmap at once and starts a full-screen load on the thread
	 * pool. Returns null when there is no last media or its file is gone.
	 */
	public Bitmap getLastMediaThumbnail() {
		Bitmap bitmap = null;

		Media lastMedia = getLastMedia();

		if (lastMedia != null) {
			File lastMediaFile = lastMedia.getMediaFile();

			if (lastMediaFile.exists()) {
				bitmap = SmartCameraGlobals.getBitmapCache().getBitmap(lastMediaFile, SmartCameraGlobals.sizeOfAlbumTiles, getLastMedia().getMediaType());

				// start retrieving a bigger version
				getLastMediaThumbnailTask = new BitmapWorkerTask(null, lastMedia, ImageSize.fullScreen);
				getLastMediaThumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		return bitmap;
	}
	
	/**
	 * Cancels with interruption if the load is running.
	 */
	public void cancelGettingLastMediaThumbnail() {
		if (getLastMediaThumbnailTask != null) 
			getLastMediaThumbnailTask.cancel(true);
	}
	
	private void setLastMedia(Media lastCapturedMedia) {
		_LastCapturedMedia = lastCapturedMedia;
		
		if (lastCapturedMedia != null)
			_Preferences.setLastCapturedMediaId(lastCapturedMedia.getId());
	}
	
	/**
	 * Falls back to the id stored in preferences and caches the media it finds.
	 */
	private Media getLastMedia() {
		Media lastMedia = _LastCapturedMedia;
		
		if (lastMedia == null) {
			lastMedia = Media.getMedia(_Preferences.getLastCapturedMediaId());
			
			if (lastMedia != null)
				setLastMedia(lastMedia);
		}
		
		return lastMedia;
	}
	
	private void setParametersVideoMode() {
		// Releasing the previous recorder locks the camera again, so its parameters can be changed
		// below. _Recorder is null afterwards, so a fresh recorder is always built at the end.
		releaseMediaRecorder();
		
		// Profiles are tried in the order 1080p, 720p, QUALITY_HIGH, CIF, for the camera id of the
		// current camera type.
		CamcorderProfile profile = null;
		
		// get the best available profile for given camera
		int currentCamera = getCameraState().getCameraType().getNumVal();
		
		// check whether given device has the desired camera profile and if so, use it. Otherwise go down the list of predefined quality settings
		if (CamcorderProfile.hasProfile(currentCamera, CamcorderProfile.QUALITY_1080P))
			profile = CamcorderProfile.get(currentCamera, CamcorderProfile.QUALITY_1080P);
		else if (CamcorderProfile.hasProfile(currentCamera, CamcorderProfile.QUALITY_720P))
			profile = CamcorderProfile.get(currentCamera, CamcorderProfile.QUALITY_720P);
		else if (CamcorderProfile.hasProfile(currentCamera, CamcorderProfile.QUALITY_HIGH))
			profile = CamcorderProfile.get(currentCamera, CamcorderProfile.QUALITY_HIGH);
		else if (CamcorderProfile.hasProfile(currentCamera, CamcorderProfile.QUALITY_CIF))
			profile = CamcorderProfile.get(currentCamera, CamcorderProfile.QUALITY_CIF);
		
		// best available video size given the camera profile
		Camera.Size bestVideoSize = _Camera.new Size(profile.videoFrameWidth, profile.videoFrameHeight);

		// based on the best video size, calculate required surface view size
		Camera.Size surfaceViewSize = calculateSurfaceViewSize(bestVideoSize);

		// set surface view dimensions appropriately
		LayoutParams cameraPreviewLayoutParams = new FrameLayout.LayoutParams(surfaceViewSize.width, surfaceViewSize.height);
		_Surface.setLayoutParams(cameraPreviewLayoutParams);

		// get camera parameters
		Parameters params = _Camera.getParameters();
		
		// calculate ideal preview size
		Camera.Size previewSize = calculateProperPreviewSize(bestVideoSize);

		params.setPreviewSize(previewSize.width, previewSize.height);

		// The still-picture size used during video follows the video aspect ratio.
		Camera.Size maxPhotoResolution = calculateMaxResolutionForGivenVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);

		// set flash mode according to current flash mode. Flash mode on is applied as torch during video
		switch (_CameraState.getFlashMode()) {
		// In video, On is applied as torch so the light stays lit for the whole recording. Auto
		// matches no case and leaves the flash parameter as it was.
		case Off:
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			break;

		case On:
			params.setFlashMode(Parameters.FLASH_MODE_TORCH);
			break;

		default:
			break;
		}

		params.setPictureSize(maxPhotoResolution.width, maxPhotoResolution.height);
		
		// The recording hint tells the driver the preview feeds a recording, which can shorten the
		// delay before recording starts.
		params.setRecordingHint(true);

		// apply the parameters to the camera object
		_Camera.setParameters(params);

		// adjust camera and preview according to orientation
		setCameraAndPreviewRotation();
		
		// The preview is started while this process still holds the camera lock, before the
		// recorder takes the camera over.
		_Camera.startPreview();
		
		if (_Recorder == null) {
			_Recorder = new MediaRecorder();

			// MediaRecorder can take the camera only after it is unlocked. releaseMediaRecorder
			// locks it again.
			_Camera.unlock();

			_Recorder.setCamera(_Camera);
			// Audio and video sources must be set before setProfile, which applies output format,
			// frame size and encoders. The output file is set later, in startVideoRecording, just
			// before prepare.
			_Recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			_Recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			_Recorder.setProfile(profile);
			
			_Recorder.setPreviewDisplay(_Surface.getHolder().getSurface());
		}
	}
	
	/**
	 * The hint is written into the output file so players rotate the video. It must be set before
	 * prepare, and startVideoRecording calls it in that order.
	 */
	private void setOrientationHint() {
		switch (_CameraState.getCameraType()) {
		case Front:
			switch (DeviceStateHelper.getRotation(getContext())) {
			case Rotation_0:
				_Recorder.setOrientationHint(270);
				break;
			case Rotation_90:
				_Recorder.setOrientationHint(0);
				break;
			case Rotation_180:
				_Recorder.setOrientationHint(180);
				break;
			case Rotation_270:
				_Recorder.setOrientationHint(180);
				break;

			default:
				break;
			}
			break;
		case Back:
			switch (DeviceStateHelper.getRotation(getContext())) {
			case Rotation_0:
				_Recorder.setOrientationHint(90);
				break;
			case Rotation_90:
				_Recorder.setOrientationHint(0);
				break;
			case Rotation_180:
				_Recorder.setOrientationHint(270);
				break;
			case Rotation_270:
				_Recorder.setOrientationHint(180);
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs only from ReadyToCapture. Returns true once start() has returned. The state is
	 * PreparingVideoRecording until 1000 ms after start, then Recording.
	 */
	public boolean startVideoRecording() {
		boolean isVideoRecordingStarted = false;

		if (_CameraState.getState() == State.ReadyToCapture) {
			_CameraState.setState(State.PreparingVideoRecording);

			try {
				// lock current orientation
				lockCurrentOrientation();

				// create a video
				_FileInRecording = _CurrentAlbum.CreateNewMedia(MediaType.Video);
				// The output path has to be set before prepare.
				String path = _FileInRecording.getPath();

				_Recorder.setOutputFile(path);

				// set orientation hint
				setOrientationHint();

				try {
					_Recorder.prepare();
				}
				catch (IllegalStateException e) {
					Log.d(TEST_TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
					throw e;
				}
				catch (IOException e) {
					Log.d(TEST_TAG, "IOException preparing MediaRecorder: " + e.getMessage());
					throw e;
				}

				// vibrate phone
				VibrationUtils.createShortVibration(getContext());

				_Recorder.start();

				// after start of recording, wait for a bit and then update state to recording
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A recording stopped within the delay has left this state already.
						if (_CameraState.getState() == State.PreparingVideoRecording)
							_CameraState.setState(State.Recording);
					}
				}, 1000);

				isVideoRecordingStarted = true;
			}
			catch (Exception ex) {
				Log.e(TEST_TAG, "mediarecorder start:" + ex.toString());

				unlockOrientation();
				restartCamera();
			}
		}

		return isVideoRecordingStarted;
	}

	/**
	 * Pins the activity to its current orientation so that turning the device during recording
	 * does not reconfigure it. stopVideoRecording undoes this in its finally block.
	 */
	private void lockCurrentOrientation() {
		// lock the activity to the orientation matching the current rotation
		Rotation currentRotation = DeviceStateHelper.getRotation(getContext());

		switch (currentRotation) {
		case Rotation_0:
			getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case Rotation_90:
			getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		case Rotation_180:
			getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;

		case Rotation_270:
			getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * SENSOR lets the activity follow the device in all four directions again.
	 */
	private void unlockOrientation() {
		getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public void stopVideoRecording() {
		stopVideoRecording(true);
	}

	public void stopVideoRecording(boolean restartAfterStopping) {
		if (_Recorder != null) {
			try {
				// stop() throws a RuntimeException when no valid data was recorded, for instance
				// when called right after start. The catch then deletes the partly written file.
				// On every path, orientation is unlocked and _FileInRecording cleared.
				_Recorder.stop();

				// vibrate phone
				VibrationUtils.createShortVibration(getContext());

				_FileInRecording.save();

				setLastMedia(_FileInRecording);
				
				// notify media is captured
				MediaCaptureCallback customCallback = (MediaCaptureCallback)_Context;
				customCallback.onMediaCaptured();
				
				MediaScannerConnection.scanFile(getContext(), new String[]{_FileInRecording.getPath()}, null, null);
	            
	            _CameraState.setState(State.ReadyToCapture);
			}
			catch (Exception e) {
				// remove created file from file system
				File falseVideoFile = new File(_FileInRecording.getPath());

				if (falseVideoFile != null) {
					falseVideoFile.delete();
				}
			}
			finally {
				_FileInRecording = null;
				
				unlockOrientation();
			}
		}

		// A restart builds a new recorder; after stop the old one would need full reconfiguration.
		if (restartAfterStopping)
			restartCamera();
	}
	
	/**
	 * The picture size is committed before the view is resized and the preview size set. Any
	 * failure restarts the camera.
	 */
	public void setParametersPhotoMode() {
		try {
			setCameraAndPreviewRotation();

			Parameters params = _Camera.getParameters();

			// JPEG quality is on a 1..100 scale; the embedded thumbnail uses a lower quality.
			params.setJpegQuality(85);
			params.setJpegThumbnailQuality(50);
			params.setPictureFormat(ImageFormat.JPEG);

			// change picture size to either current picture size or calculate max size. With both landscape and portrait.
			MaxResolution maxResolution = _CameraState.getMaxResolution();
			
			params.setPictureSize(maxResolution.getMaxResolutionPicture().width, maxResolution.getMaxResolutionPicture().height);

			_Camera.setParameters(params);

			// change surface view to fit photo size (this should also be done when device's orientation changes)
			LayoutParams cameraPreviewLayoutParams = new FrameLayout.LayoutParams(maxResolution.getMaxResolutionSurface().width,
					maxResolution.getMaxResolutionSurface().height);
			_Surface.setLayoutParams(cameraPreviewLayoutParams);
			
			// update preview size too
			params.setPreviewSize(maxResolution.getMaxResolutionPreview().width, maxResolution.getMaxResolutionPreview().height);

			_Camera.setParameters(params);
		}
		catch (Exception e) {
			restartCamera();
		}
	}
	
	/**
	 * Returns the largest supported preview size whose aspect ratio is within 0.1 of pictureSize.
	 * Among matches the biggest area wins, and on a tie the first listed is kept.
	 */
	private Camera.Size calculateProperPreviewSize(Camera.Size pictureSize) {
		// calculate aspect ratio
		double pictureAspectRatio = (double)pictureSize.width / (double)pictureSize.height;
		
		Parameters params = _Camera.getParameters();
		
		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		
		// find best aspect ratio matched preview size
		Camera.Size maxPreviewSize = null;
		int maxPreviewResolution = 0;
		for (int i = 0; i < previewSizes.size(); i++) {
			Camera.Size currSize = previewSizes.get(i);
			
			double currPreviewSizeAspectRatio = (double)currSize.width / (double)currSize.height;
			
			// if difference between picture aspect ratio and current preview size aspect ratio is at most .1 then consider it
			if (Math.abs(pictureAspectRatio - currPreviewSizeAspectRatio) <= .1) {
				// if current preview size resolution is higher than previous best preview size, then consider this size as the best available preview size
				int resolution = (currSize.height * currSize.width);
				if (resolution > maxPreviewResolution) {
					maxPreviewResolution = resolution;
					
					maxPreviewSize = currSize;
				}
			}
		}
		
		Log.i(TEST_TAG, "maxPreviewSize = " + maxPreviewSize.width + " X " + maxPreviewSize.height);
		
		return maxPreviewSize;
	}
	
	/**
	 * Sizes the preview view to the picture or video aspect ratio. It fills the screen's long side
	 * and shrinks the other side if needed. The ratio is width over height in the sensor's
	 * landscape sense, so in portrait the view's height over width equals it.
	 */
	private Camera.Size calculateSurfaceViewSize(Camera.Size pictureOrVideoSize) {
		// calculate surface view's ideal size in a way that it fits picture size
		int surfaceViewCurrentWidth = DeviceStateHelper.getDeviceWidth(getContext());
		int surfaceViewCurrentHeight = DeviceStateHelper.getDeviceHeight(getContext());
		double surfaceViewNewWidth;
		double surfaceViewNewHeight;

		double pictureAspectRatio = (double)pictureOrVideoSize.width / (double)pictureOrVideoSize.height;

		if (surfaceViewCurrentHeight > surfaceViewCurrentWidth) {
			// device is currently in portrait orientation
			surfaceViewNewHeight = surfaceViewCurrentHeight;

			surfaceViewNewWidth = surfaceViewNewHeight / pictureAspectRatio;

			// Example: on a 1080x1920 portrait screen with a 4000x3000 picture, 1920/1.333 = 1440
			// is wider than 1080. The view becomes 1080 wide and 1080*1.333 = 1440 high.
			if (surfaceViewNewWidth > surfaceViewCurrentWidth) {
				// calculate surface view's ideal width based on current width
				surfaceViewNewWidth = surfaceViewCurrentWidth;

				surfaceViewNewHeight = surfaceViewNewWidth * pictureAspectRatio;
			}
		}
		else {
			// device is currently in landscape orientation
			surfaceViewNewWidth = surfaceViewCurrentWidth;

			surfaceViewNewHeight = surfaceViewNewWidth / pictureAspectRatio;

			// Example: on a 1920x1080 landscape screen with a 4:3 picture, 1920/1.333 = 1440 is
			// taller than 1080. The view becomes 1440x1080.
			if (surfaceViewNewHeight > surfaceViewCurrentHeight) {
				// calculate surface view's ideal height based on current height
				surfaceViewNewHeight = surfaceViewCurrentHeight;

				surfaceViewNewWidth = surfaceViewNewHeight * pictureAspectRatio;
			}
		}
		
		// if surface view's new height or new width are within an adjustable margin of device's current height or width,
		// consider them equal to current height and width
		double acceptableMarginInPercent = .15;
		// Sizes within 15% of the screen are stretched to fill it. Example: on a 1080x2160
		// portrait screen with 16:9 video, the height is 1920 and |1920-2160| = 240 is within 324,
		// so it becomes 2160.
		if (Math.abs(surfaceViewNewWidth - surfaceViewCurrentWidth) <= surfaceViewCurrentWidth * acceptableMarginInPercent) {
			surfaceViewNewWidth = surfaceViewCurrentWidth;
		}
		if (Math.abs(surfaceViewNewHeight - surfaceViewCurrentHeight) <= surfaceViewCurrentHeight * acceptableMarginInPercent) {
			surfaceViewNewHeight = surfaceViewCurrentHeight;
		}
		
		Camera.Size surfaceViewSize = _Camera.new Size((int)surfaceViewNewWidth, (int)surfaceViewNewHeight);
		
		Log.i(TEST_TAG, "surfaceViewSize = " + surfaceViewSize.width + " X " + surfaceViewSize.height);
		
		return surfaceViewSize;
	}
	
	/**
	 * The camera id is the current camera type's numeric value. Any failure sets
	 * CatastrophicFailure and is thrown as CameraInUse.
	 */
	public Camera getNewCameraInstance() throws AiException {
		Camera camera = null;
		try {
			// try to open camera of the current camera type
			camera = Camera.open(_CameraState.getCameraType().getNumVal());

			camera.setPreviewDisplay(getSurface().getHolder());
			
			return camera;
		}
		catch (Exception e) {
			// a camera that opened is released, so that a later open can have it
			if (camera != null)
				camera.release();

			// if there's an error accessing camera, camera is not available, return a catastrophic failure error with camera in use reason.
			_CameraState.setState(State.CatastrophicFailure);
			
			throw new AiException(ExceptionType.CameraInUse);
		}
	}
	
	/**
	 * _Camera is static, so releasing it affects every instance. The state always ends
	 * Uninitialized, also when there is no camera or release throws.
	 */
	public void uninitializeCamera() {
		// release camera and media recorder
		if (_Camera != null) {
			try {
				_Camera.release();
				
				releaseMediaRecorder();
				
				// set state to uninitialized
				_CameraState.setState(State.Uninitialized);

				_Camera = null;
			}
	        catch (Exception ex) {
	            ex.printStackTrace();
	        }
		}
		_CameraState.setState(State.Uninitialized);
	}
	
	/**
	 * Acts only in Initialized, so surfaceChanged calls arriving after the preview is up are
	 * ignored. Any failure is reported as CameraInUse.
	 */
	public void startPreview() {
		if (_CameraState.getState() == State.Initialized) {
			_CameraState.setState(State.PreviewStarting);
			
			try {
				if (_CameraState.getCaptureMode() == CaptureMode.Photo) {
					setParametersPhotoMode();
					
					setCameraAndPreviewRotation();
					
					_Camera.startPreview();
				}
				else
					setParametersVideoMode();

				_CameraState.setState(State.ReadyToCapture);
			}
			catch (Exception e) {
				processException(new AiException(ExceptionType.CameraInUse));
			}
		}
	}
	
	public void rotationChanged() {
		try {
			if (_CameraState.getCaptureMode() == CaptureMode.Photo)
				setParametersPhotoMode();
			else
				setParametersVideoMode();
		}
		catch (Exception e) {
			processException(new AiException(ExceptionType.CameraInUse));
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview();
	}

	/**
	 * The surface has to exist before the camera opens, because getNewCameraInstance attaches this
	 * holder as the preview display.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (_CameraState != null && _CameraState.getState() != State.Uninitialized)
			uninitializeCamera();

		initializeCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		uninitializeCamera();
	}
	
	private Activity getContext() {
		return _Context;
	}

	private void setContext(Activity context) {
		_Context = context;
	}
	
	/**
	 * A full restart reapplies sizes, rotation and flash for the new mode.
	 */
	public void switchCaptureMode() {
		// change capture mode to photo if it was set to video, or vice versa
		CaptureMode captureMode;
		if (_CameraState.getCaptureMode() == CaptureMode.Photo)
			captureMode = CaptureMode.Video;
		else
			captureMode = CaptureMode.Photo;

		_CameraState.setCaptureMode(captureMode);

		restartCamera();
	}
	
	/**
	 * The camera is reopened under the new id, and initializeZoom reads the new camera's zoom
	 * limits.
	 */
	public void switchCamera() {
		// change camera type to back if it was set to front, or vice versa
		CameraType cameraType;
		
		if(_CameraState.getCameraType() == CameraType.Back)
			cameraType = CameraType.Front;
		else
			cameraType = CameraType.Back;
		
		_CameraState.setCameraType(cameraType);
		
		restartCamera();
	}
	
	/**
	 * Order matters: initializeCamera expects Uninitialized, and startPreview expects the
	 * Initialized state it leaves behind.
	 */
	public void restartCamera() {
		uninitializeCamera();
		initializeCamera();
		startPreview();
	}
	
	public void restartPreview() {
		stopPreview();
		startPreview();
	}
	
	/**
	 * Initialized is set first so that a following startPreview passes its guard.
	 */
	public void stopPreview() {
		_CameraState.setState(State.Initialized);
		
		_Camera.stopPreview();
	}

	/**
	 * reset returns the recorder to its idle state before release frees it. lock takes the camera
	 * back from the recorder, and a failure there is ignored.
	 */
	public void releaseMediaRecorder(){
        if (_Recorder != null) {
        	_Recorder.reset();
            _Recorder.release();
            _Recorder = null;
            
            if (_Camera != null) {
            	try {
                	_Camera.lock();
                }
                catch(Exception ex) {
                }
            }
        }
    }
	
	public int getNumberOfCameras() {
		int numberOfCameras = Camera.getNumberOfCameras();
		
		return numberOfCameras;
	}
	
	/**
	 * Reads only the system feature flag, not the open camera's parameters.
	 */
	public boolean getIsFlashSupported() {
		Context context = getContext();
		
		PackageManager pm = context.getPackageManager();
		
		boolean isFlashSupported = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		
		return isFlashSupported;
	}
	
	/**
	 * Photo cycles Auto, On, Off, back to Auto, skipping modes the camera lacks. Video toggles Off
	 * and On, where On is shown as torch.
	 */
	public FlashMode toggleFlashMode() {
		// Stays the current mode when no next mode is supported.
		FlashMode newFlashMode = _CameraState.getFlashMode();

		if (DeviceStateHelper.hasFlash(getContext())) {
			// pick the next supported flash mode
			switch (_CameraState.getFlashMode()) {
			case Auto:
				if (_CameraState.getIsFlashModeOnSupported())
					newFlashMode = FlashMode.On;
				else if (_CameraState.getIsFlashModeOffSupported())
					newFlashMode = FlashMode.Off;
				break;

			case Off:
				switch (_CameraState.getCaptureMode()) {
				case Photo:
					if (_CameraState.getIsFlashModeAutoSupported())
						newFlashMode = FlashMode.Auto;
					else if (_CameraState.getIsFlashModeOnSupported())
						newFlashMode = FlashMode.On;
					break;

				case Video:
					if (_CameraState.getIsFlashModeTorchSupported())
						newFlashMode = FlashMode.On;

					break;

				default:
					break;
				}
				break;

			case On:
				if (_CameraState.getIsFlashModeOffSupported())
					newFlashMode = FlashMode.Off;

				break;

			default:
				break;
			}

			FlashMode previousFlashMode = _CameraState.getFlashMode();
			_CameraState.setFlashMode(newFlashMode);

			// set flash mode according to capture mode and applied flash mode state
			Parameters params = null;

			switch (_CameraState.getCaptureMode()) {
			case Photo:
				if (_Camera != null)
					params = _Camera.getParameters();

				if (params != null) {
					switch (newFlashMode) {
					case Auto:
						params.setFlashMode(Parameters.FLASH_MODE_AUTO);
						break;

					case Off:
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						break;

					case On:
						params.setFlashMode(Parameters.FLASH_MODE_ON);
						break;

					default:
						break;
					}

					try {
						_Camera.setParameters(params);
					}
					catch(Exception e) {
						// The camera keeps its mode, and so do the state and the returned value.
						newFlashMode = previousFlashMode;
						_CameraState.setFlashMode(newFlashMode);
					}
				}
				else {
					// without camera parameters, fall back to reapplying video mode parameters
					setParametersVideoMode();
				}

				break;

			case Video:
				setParametersVideoMode();

				break;

			default:
				break;
			}
		}

		return newFlashMode;
	}
	
	/**
	 * The level comes from CameraState rather than the parameters and is kept within 0..max zoom.
	 * Nothing changes when zoom is unsupported, and failures are only logged.
	 */
	public void zoomCamera(ZoomMode zoomMode) {
		try {
			// get a copy of current camera parameters
			Parameters params = _Camera.getParameters();

			// get current zoom level
			int currentZoomLevel = _CameraState.getZoomLevel();

			if (params.isZoomSupported()) {
				// update zoom level according to current zoom mode (in or out) and finally update camera
				switch (zoomMode) {
				case In:
					currentZoomLevel += _CameraState.getZoomStep();

					if (currentZoomLevel > _CameraState.getMaxZoomLevel())
						currentZoomLevel = _CameraState.getMaxZoomLevel();

					break;

				case Out:
					currentZoomLevel -= _CameraState.getZoomStep();

					if (currentZoomLevel < 0)
						currentZoomLevel = 0;

					break;

				default:
					break;
				}

				// update camera zoom level
				params.setZoom(currentZoomLevel);

				// apply changes to the camera object
				_Camera.setParameters(params);

				// update current zoom level state
				_CameraState.setZoomLevel(currentZoomLevel);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Picks the picture size for video mode against the video frame ratio.
	 */
	public Size calculateMaxResolutionForGivenVideoSize(int videoWidth, int videoHeight) {
		// get a copy of current camera parameters
		Parameters params = _Camera.getParameters();

		// get all supported picture sizes
		List<Size> sizes = params.getSupportedPictureSizes();

		// calculate current aspect ratio according to video size aspect ratio
		double videoAspectRatio = (double)videoWidth / videoHeight;

		// find the highest resolution available
		Size sizeWithClosestAspectRatio = null;
		int maxResolutionWithClosestAspectRatio = 0;
		double aspectDiffSizeWithClosestAspectRatio = 100;
		Size maxSizeWithAllAspectRatios = null;
		int maxResolutionWithAllAspectRatios = 0;
		for (int i = 0; i < sizes.size(); i++) {
			Size size = sizes.get(i);

			int currentSizeResolution = size.width * size.height;

			double aspectDiffSize = Math.abs(1.0 * size.width / size.height - videoAspectRatio);

			// A size replaces the current best match only if it is within 0.1 of the video ratio,
			// no farther in ratio than the current best, and larger. Because the best difference
			// only shrinks, the order of the list can change the result.
			if (aspectDiffSize <= aspectDiffSizeWithClosestAspectRatio && aspectDiffSize <= .1 && currentSizeResolution > maxResolutionWithClosestAspectRatio) {
				maxResolutionWithClosestAspectRatio = currentSizeResolution;
				sizeWithClosestAspectRatio = size;

				aspectDiffSizeWithClosestAspectRatio = aspectDiffSize;
			}

			// update max size with all aspect ratios (to be used if no size with closest aspect ratio is found)
			// but use normal sizes (for example 4:3, 16:9), instead of weird square sizes
			if (currentSizeResolution > maxResolutionWithAllAspectRatios && size.height != size.width) {
				maxResolutionWithAllAspectRatios = currentSizeResolution;
				maxSizeWithAllAspectRatios = size;
			}
		}

		Size maxResolutionSize;

		// use the size with the closest aspect ratio if its resolution is above the acceptable ratio of the max resolution of all aspect ratios,
		// otherwise use the max size of all aspect ratios
		double acceptableResolutionRatio = .6;
		if (sizeWithClosestAspectRatio != null) {
			boolean shouldUseResolutionWithClosestAspectRatio;

			// Example: a best match of 1920x1080 (2,073,600 pixels) against 4000x3000 (12,000,000)
			// is a ratio of 0.17, so 4000x3000 is used. If every size is square the divisor is 0,
			// the double division yields Infinity, and the matching size is used.
			shouldUseResolutionWithClosestAspectRatio = (1.0 * maxResolutionWithClosestAspectRatio / maxResolutionWithAllAspectRatios > acceptableResolutionRatio);

			if (shouldUseResolutionWithClosestAspectRatio) {
				maxResolutionSize = sizeWithClosestAspectRatio;
			}
			else {
				maxResolutionSize = maxSizeWithAllAspectRatios;
			}
		}
		else {
			// If nothing matches and every size is square, this is null.
			maxResolutionSize = maxSizeWithAllAspectRatios;
		}

		return maxResolutionSize;
	}

	/**
	 * Same selection as for video, but against the screen's aspect ratio for the current
	 * orientation. It uses a looser 0.14 tolerance and a stricter 0.7 resolution threshold.
	 */
	public Size calculateMaxResolutionPicture() {
		Parameters params = _Camera.getParameters();

		List<Size> sizes = params.getSupportedPictureSizes();

		double aspectRatio = DeviceStateHelper.getDeviceAspectRatioForCurrentOrientation(getContext());

		// find the highest resolution available
		Size sizeWithClosestAspectRatio = null;
		int maxResolutionWithClosestAspectRatio = 0;
		double aspectDiffSizeWithClosestAspectRatio = 100;
		Size maxSizeWithAllAspectRatios = null;
		int maxResolutionWithAllAspectRatios = 0;
		for (int i = 0; i < sizes.size(); i++) {
			Size size = sizes.get(i);

			int currentSizeResolution = size.width * size.height;

			double aspectDiffSize = Math.abs(1.0 * size.width / size.height - aspectRatio);

			if (aspectDiffSize <= aspectDiffSizeWithClosestAspectRatio && aspectDiffSize <= .14 && currentSizeResolution > maxResolutionWithClosestAspectRatio) {
				maxResolutionWithClosestAspectRatio = currentSizeResolution;
				sizeWithClosestAspectRatio = size;

				aspectDiffSizeWithClosestAspectRatio = aspectDiffSize;
			}

			// update max size with all aspect ratios (to be used if no size with closest aspect ratio is found)
			// but use normal sizes (for example 4:3, 16:9), instead of weird square sizes
			if (currentSizeResolution > maxResolutionWithAllAspectRatios && size.height != size.width) {
				maxResolutionWithAllAspectRatios = currentSizeResolution;
				maxSizeWithAllAspectRatios = size;
			}
		}

		Size maxResolutionSize;

		// use the size with the closest aspect ratio if its resolution is above the acceptable ratio of the max resolution of all aspect ratios,
		// otherwise use the max size of all aspect ratios
		double acceptableResolutionRatio = .7;
		if (sizeWithClosestAspectRatio != null) {
			boolean shouldUseResolutionWithClosestAspectRatio;

			shouldUseResolutionWithClosestAspectRatio = (1.0 * maxResolutionWithClosestAspectRatio / maxResolutionWithAllAspectRatios > acceptableResolutionRatio);

			if (shouldUseResolutionWithClosestAspectRatio) {
				maxResolutionSize = sizeWithClosestAspectRatio;
			}
			else {
				maxResolutionSize = maxSizeWithAllAspectRatios;
			}
		}
		else {
			maxResolutionSize = maxSizeWithAllAspectRatios;
		}

		Log.i(TEST_TAG, "pictureSize = " + maxResolutionSize.width + " X " + maxResolutionSize.height);

		return maxResolutionSize;
	}
	
	// callbacks
	public ISmartCameraStateChangeListener getStateChangeListener() {
		return _StateChangeListener;
	}

	public void setStateChangeListener(ISmartCameraStateChangeListener _StateChangeListener) {
		this._StateChangeListener = _StateChangeListener;
	}
	
	// device state inner class
	private class DeviceState {
		private Orientation _Orientation;

		public Orientation getOrientation() {
			// The orientation is refreshed from the current configuration on every read. The
			// change flag from detectOrientationChange is not used here.
			detectOrientationChange();

			return _Orientation;
		}

		// a utility method to detect changes in orientation
		private boolean detectOrientationChange() {
			boolean hasChanged = false;
			int orientation = getContext().getResources().getConfiguration().orientation;

			switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				if (_Orientation != Orientation.Portrait)
					hasChanged = true;

				_Orientation = Orientation.Portrait;
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				if (_Orientation != Orientation.Landscape)
					hasChanged = true;

				_Orientation = Orientation.Landscape;
				break;

			// An undefined orientation keeps the previous value, which is null before the first
			// portrait or landscape reading.
			default:
				break;
			}

			return hasChanged;
		}
	}

	// camera state inner class
	public class CameraState {
		private State _State;
		private CaptureMode _CaptureMode;
		private CameraType _CameraType;
		private FlashMode _FlashMode;
		private boolean _IsFlashModeAutoSupported;
		private boolean _IsFlashModeOnSupported;
		private boolean _IsFlashModeOffSupported;
		private boolean _IsFlashModeTorchSupported;
		private FocusMode _FocusMode;
		private int _ZoomLevel;
		private int _MaxZoomLevel;
		private int _ZoomStep;
		private boolean _IsZoomSupported;
		private ExceptionType _CatastrophicFailureReason;
		
		// max resolution usable in each mode (front camera portrait, front camera landscape, back camera portrait, back camera landscape)
		private MaxResolution _MaxResolutionFrontCamPortrait;
		private MaxResolution _MaxResolutionFrontCamLandscape;
		private MaxResolution _MaxResolutionBackCamPortrait;
		private MaxResolution _MaxResolutionBackCamLandscape;
		
		/**
		 * Defaults: back camera, photo mode, no flash mode chosen yet, zoom step 1.
		 */
		private CameraState() {
			reset();
		}

		public State getState() {
			return _State;
		}

		/**
		 * The listener is notified on every call, even when the state does not change. A release
		 * of an open camera therefore reports Uninitialized twice.
		 */
		private void setState(State state) {
			_State = state;

			// if state change listener is set then notify it about state change
			if (_StateChangeListener != null)
				_StateChangeListener.StateChanged(_State);
		}
		
		public FocusMode getFocusMode() {
			return _FocusMode;
		}

		public void setFocusMode(FocusMode focusMode) {
			this._FocusMode = focusMode;
		}

		public CameraType getCameraType() {
			return _CameraType;
		}

		private void setCameraType(CameraType cameraType) {
			this._CameraType = cameraType;
		}

		public CaptureMode getCaptureMode() {
			return _CaptureMode;
		}

		private void setCaptureMode(CaptureMode captureMode) {
			this._CaptureMode = captureMode;
		}

		private void reset() {
			_State = State.Uninitialized;
			_CaptureMode = CaptureMode.Photo;
			_CameraType = CameraType.Back;
			_FlashMode = FlashMode.None;
			_FocusMode = FocusMode.Auto;
			_IsFlashModeAutoSupported = false;
			_IsFlashModeOffSupported = false;
			_IsFlashModeOnSupported = false;
			_IsFlashModeTorchSupported = false;
			_ZoomLevel = 0;
			_ZoomStep = 1;
			_MaxZoomLevel = 0;
			_IsZoomSupported = false;
			_CatastrophicFailureReason = ExceptionType.None;
		}
		
		/**
		 * Each camera and orientation pair is computed once, from the camera open at that moment,
		 * and then reused for the lifetime of this object; reset() does not clear these fields.
		 */
		private MaxResolution getMaxResolution() {
			MaxResolution currMaxResolution = null;
			
			Size maxPictureSize;
			
			// store max resolution usable in each mode (front camera portrait, front camera landscape, back camera portrait, back camera landscape)
			switch (_CameraType) {
			case Front:
				// calculate the max resolution for the current camera type and orientation once and reuse it afterwards
				switch (_DeviceState.getOrientation()) {
				case Landscape:
					if (_MaxResolutionFrontCamLandscape == null) {
						_MaxResolutionFrontCamLandscape = new MaxResolution();
						
						maxPictureSize = calculateMaxResolutionPicture();
						_MaxResolutionFrontCamLandscape.setMaxResolutionPicture(maxPictureSize);
						
						_MaxResolutionFrontCamLandscape.setMaxResolutionSurface(calculateSurfaceViewSize(maxPictureSize));
						
						_MaxResolutionFrontCamLandscape.setMaxResolutionPreview(calculateProperPreviewSize(maxPictureSize));
					}
					
					currMaxResolution = _MaxResolutionFrontCamLandscape;
					
					break;

				case Portrait:
					if (_MaxResolutionFrontCamPortrait == null) {
						_MaxResolutionFrontCamPortrait = new MaxResolution();
						
						maxPictureSize = calculateMaxResolutionPicture();
						_MaxResolutionFrontCamPortrait.setMaxResolutionPicture(maxPictureSize);
						
						_MaxResolutionFrontCamPortrait.setMaxResolutionSurface(calculateSurfaceViewSize(maxPictureSize));
						
						_MaxResolutionFrontCamPortrait.setMaxResolutionPreview(calculateProperPreviewSize(maxPictureSize));
					}
					
					currMaxResolution = _MaxResolutionFrontCamPortrait;
					
					break;

				default:
					break;
				}
				
				break;

			case Back:
				// calculate the max resolution for the current camera type and orientation once and reuse it afterwards
				switch (_DeviceState.getOrientation()) {
				case Landscape:
					if (_MaxResolutionBackCamLandscape == null) {
						_MaxResolutionBackCamLandscape = new MaxResolution();
						
						maxPictureSize = calculateMaxResolutionPicture();
						_MaxResolutionBackCamLandscape.setMaxResolutionPicture(maxPictureSize);
						
						_MaxResolutionBackCamLandscape.setMaxResolutionSurface(calculateSurfaceViewSize(maxPictureSize));
						
						_MaxResolutionBackCamLandscape.setMaxResolutionPreview(calculateProperPreviewSize(maxPictureSize));
					}
					
					currMaxResolution = _MaxResolutionBackCamLandscape;

					break;

				case Portrait:
					if (_MaxResolutionBackCamPortrait == null) {
						_MaxResolutionBackCamPortrait = new MaxResolution();
						
						maxPictureSize = calculateMaxResolutionPicture();
						_MaxResolutionBackCamPortrait.setMaxResolutionPicture(maxPictureSize);
						
						_MaxResolutionBackCamPortrait.setMaxResolutionSurface(calculateSurfaceViewSize(maxPictureSize));
						
						_MaxResolutionBackCamPortrait.setMaxResolutionPreview(calculateProperPreviewSize(maxPictureSize));
					}
					
					currMaxResolution = _MaxResolutionBackCamPortrait;

					break;

				default:
					break;
				}
				
				break;

			default:
				break;
			}
			
			return currMaxResolution;
		}

		public FlashMode getFlashMode() {
			return _FlashMode;
		}

		public void setFlashMode(FlashMode flashMode) {
			this._FlashMode = flashMode;
		}

		public boolean getIsFlashModeAutoSupported() {
			return _IsFlashModeAutoSupported;
		}

		public void setIsFlashModeAutoSupported(boolean isFlashModeAutoSupported) {
			this._IsFlashModeAutoSupported = isFlashModeAutoSupported;
		}

		public boolean getIsFlashModeOnSupported() {
			return _IsFlashModeOnSupported;
		}

		public void setIsFlashModeOnSupported(boolean isFlashModeOnSupported) {
			this._IsFlashModeOnSupported = isFlashModeOnSupported;
		}

		public boolean getIsFlashModeOffSupported() {
			return _IsFlashModeOffSupported;
		}

		public void setIsFlashModeOffSupported(boolean isFlashModeOffSupported) {
			this._IsFlashModeOffSupported = isFlashModeOffSupported;
		}

		public boolean getIsFlashModeTorchSupported() {
			return _IsFlashModeTorchSupported;
		}

		public void setIsFlashModeTorchSupported(boolean isFlashModeTorchSupported) {
			this._IsFlashModeTorchSupported = isFlashModeTorchSupported;
		}

		public int getZoomLevel() {
			return _ZoomLevel;
		}

		public void setZoomLevel(int zoomLevel) {
			this._ZoomLevel = zoomLevel;
		}

		public int getMaxZoomLevel() {
			return _MaxZoomLevel;
		}

		public void setMaxZoomLevel(int maxZoomLevel) {
			this._MaxZoomLevel = maxZoomLevel;
		}

		public int getZoomStep() {
			return _ZoomStep;
		}

		public void setZoomStep(int zoomStep) {
			this._ZoomStep = zoomStep;
		}

		public boolean getIsZoomSupported() {
			return _IsZoomSupported;
		}

		public void setIsZoomSupported(boolean isZoomSupported) {
			this._IsZoomSupported = isZoomSupported;
		}

		public ExceptionType getCatastrophicFailureReason() {
			return _CatastrophicFailureReason;
		}

		public void setCatastrophicFailureReason(ExceptionType catastrophicFailureReason) {
			this._CatastrophicFailureReason = catastrophicFailureReason;
		}
	}
	
	private class MaxResolution {
		private Size _MaxResolutionSurface;
		private Size _MaxResolutionPreview;
		private Size _MaxResolutionPicture;
		
		public Size getMaxResolutionSurface() {
			return _MaxResolutionSurface;
		}
		
		public void setMaxResolutionSurface(Size maxResolutionSurface) {
			this._MaxResolutionSurface = maxResolutionSurface;
		}
		
		public Size getMaxResolutionPreview() {
			return _MaxResolutionPreview;
		}
		
		public void setMaxResolutionPreview(Size maxResolutionPreview) {
			this._MaxResolutionPreview = maxResolutionPreview;
		}
		
		public Size getMaxResolutionPicture() {
			return _MaxResolutionPicture;
		}
		
		public void setMaxResolutionPicture(Size maxResolutionPicture) {
			this._MaxResolutionPicture = maxResolutionPicture;
		}
	}

	// camera state enum
	public enum State {
		/**
		 * Normal path: Uninitialized, Initializing, Initialized, PreviewStarting, ReadyToCapture.
		 * Captures go through CapturingPhoto, or PreparingVideoRecording and Recording, and return
		 * to ReadyToCapture.
		 */
		Uninitialized, 
		Initializing, 
		Initialized, 
		PreviewStarting, 
		ReadyToCapture,
		CapturingPhoto,
		SavingPhoto,
		PreparingVideoRecording,
		Recording,
		CatastrophicFailure
	};
}
