/*
 * Ways an album grid is shown: three dialog kinds or an activity.
 */
package com.ai.aicam.common;

public enum AlbumGridDisplayMode 
{
	DIALOG_RENAME,
	DIALOG_CREATE_OR_SELECT,
	DIALOG_MOVE,
	ACTIVITY
}
