/*
 * Four outcomes of a camera operation, from no cameras to success.
 */
package com.ai.aicam.core;

public enum CameraResult
{
	NoCamerasDetected,
	FailedToOpenCamera,
	Success,
	Failed
}
