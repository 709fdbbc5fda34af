/*
 * Callback contract for being told of a new state, passed untyped as Object.
 */
package com.ai.aicam.ui;

public interface OnStateChangedListener {

	void onStateChanged(Object state);
}
