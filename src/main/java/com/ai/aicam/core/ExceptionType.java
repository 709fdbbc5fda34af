package com.ai.aicam.core;

/**
 * Categories an AiException can carry in its type field, including None.
 */
public enum ExceptionType 
{
	CameraInUse, 
	NoCameras, 
	NotEnoughStorage,
	DbError,
	DbCreationError,
	None
}
