package com.ai.aicam.core;

/**
 * Abstract IState base that adds a public, mutable Name field, initially empty.
 */
public abstract class StateBase implements IState
{
	public String Name = "";
}
