/*
 * Holds the fixed file name of the thumbnail for the most recently captured media.
 */
package com.ai.aicam.configuration;

public class AppConfig {
	
	public static final String lastMediaThumbnailName ="LastImageThumbnail.jpg";

}
