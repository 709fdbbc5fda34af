/*
 * Package-private holder of target width, height, scale and exact-size flag for decoding.
 */
package com.ai.aicam.core;

public class CreateBitmapOptions {
	int width;
	int height;
	boolean exactDimensions;
	int scale;
}
