/*
 * Callback whose StateChanged method receives a SmartCameraCore.State value.
 */
package com.ai.aicam.core;

public interface ISmartCameraStateChangeListener
{
	public void StateChanged(SmartCameraCore.State state);
}
