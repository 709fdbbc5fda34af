package com.ai.aicam.core;

/**
 * Trigger values that pair requests such as StartPreview or SwitchCamera with completion events
 * such as PreviewStarted or CameraSwitched.
 */
public enum SmartCameraTriggers
{
	Initialize,
	Initialized,
	StartPreview,
	StartingPreview,
	PreviewStarted,
	CatastrophicFailure,
	SurfaceChanged,
	Uninitialize,
	Uninitialized,
	SwitchCamera,
	ReInitialize,
	CameraSwitched,
	SwitchCaptureMode,
	CaptureModeSwitched
}
