/*
 * Empty base class with no members or behavior of its own.
 */
package com.ai.aicam.ui;

public class ViewStateManagerBase {
	
}
