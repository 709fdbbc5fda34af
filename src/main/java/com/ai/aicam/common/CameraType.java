/*
 * Front and back camera choices, each carrying a camera id.
 */
package com.ai.aicam.common;

public enum CameraType 
{
	Front(1),
	Back(0);
		
	int _CameraId = 0;
	 CameraType(int cameraId)
	{
		_CameraId = cameraId;
	}
	 
	 public int getNumVal()
	 {
		return _CameraId;
	 }
}
