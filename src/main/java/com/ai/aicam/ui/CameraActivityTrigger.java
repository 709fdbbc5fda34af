/*
 * Names the events that can move a camera activity between states, covering lifecycle steps,
 * rotation, camera switching, image capture, capture-mode changes and video recording.
 */
package com.ai.aicam.ui;

public enum CameraActivityTrigger {
	Initialized,

	Create,
	
	Created,

	Start,
	
	Started,
	
	NextState,
	
	Resume,
	
	RotateScreen,

	ScreenRotationComplete,

	Stop,
	
	Stopped,
	
	Restarted,
	
	SwitchCamera,
	
	SwitchingCameraComplete,
	
	CaptureImage,
	
	CapturedImageAvailable,
	
	ChangeCaptureMode,
	
	CaptureModeChanged,
	
	CaptureVideo,
	
	VideoRecordingInitialized,
	
	StopVideoRecording,
	
	VideoRecordingStopped,
	
	VideoRecordingComplete;

}
