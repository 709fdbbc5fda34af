package com.ai.aicam.core;

	/**
	 * Kind of media; the bitmap cache decodes Photo and Video only.
	 */
	public enum MediaType 
	{
		Photo,
		Video, 
		Audio
	}
