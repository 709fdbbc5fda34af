package com.ai.aicam.common;

/**
 * A surface resolution; SmartCameraGlobals holds the maximum for each orientation.
 */
public class Resolution {
}
