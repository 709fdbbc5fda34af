package com.ai.aicam.core;

/**
 * Lifecycle states, each trailing comment giving its ordinal value.
 */
public enum SmartCameraState
{
	Uninitialized, // 0
	Initializing, // 1
	Initialized, // 2
	StartingPreview, // 3
	PreviewStarted, // 4
	CatastropicFailure, // 5
}
