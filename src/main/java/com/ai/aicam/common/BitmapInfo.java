/*
 * Width, height and MIME type read from an image header.
 */
package com.ai.aicam.common;

public class BitmapInfo 
{
	public int width;
	public int height;
	public String mimeType;
}
