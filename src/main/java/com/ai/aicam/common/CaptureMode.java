/*
 * The two capture choices: still photo or video.
 */
package com.ai.aicam.common;

public enum CaptureMode 
{
	Photo,
	Video	
}
