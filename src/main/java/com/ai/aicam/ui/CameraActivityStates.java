/*
 * Names the phases a camera activity can pass through, from uninitialized through starting,
 * recording, capturing and rotating.
 */
package com.ai.aicam.ui;

public enum CameraActivityStates {
				
	Uninitialized,
	
	Creating,
	
	Created,
	
	Starting,
	
	Started,
	
	Restarting,
		
	ChangingCaptureMode,

	InitVideoRecording,

	VideoRecordingInProgress,

	StoppingVideoRecording,

	VideoRecordingComplete,	
	
	ImageCaptureInProgress,

	ImageCaptureComplete,
	
	Rotating;
	
}
