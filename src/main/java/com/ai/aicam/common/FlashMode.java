package com.ai.aicam.common;

/**
 * The camera flash modes
 *
 */
public enum FlashMode {
    Auto,
    Off,
    On,
	None
}
