/*
 * Two zoom directions, in and out, used for zoom requests.
 */
package com.ai.aicam.common;

public enum ZoomMode {
	In,
	Out
}
