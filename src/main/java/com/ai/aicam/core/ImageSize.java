package com.ai.aicam.core;

/**
 * Requested bitmap sizes, from small square tiles up to fullScreen.
 */
public enum ImageSize 
{ 
	microTile,
	miniTile,
	SMALLTILE,
	MediumTile,
	LargeTile,
	fullScreen
}
