package com.ai.aicam.core;

/**
 * Single-method contract, Main, implemented abstractly by StateBase.
 */
public interface IState
{
	public void Main();
}
