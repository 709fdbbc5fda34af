/*
 * Checked exception for the app that can carry an ExceptionType, a message or a cause, with
 * setters for the type and the message.
 */
package com.ai.aicam.core;

public class AiException extends Exception
{
	private static final long serialVersionUID = 1L;
	ExceptionType _Type = null;
	private String _Message = null;

	public AiException()
	{ 
	} 
	public AiException(ExceptionType type)
	{
		_Type = type;
	}
	public AiException(String message)
	{
		super(message);
		_Message = message;
	}

	public AiException(Throwable cause)
	{
		super(cause);
	}

	public ExceptionType getType() {
		return _Type;
	}

	public void setType(ExceptionType _Type) {
		this._Type = _Type;
	}

	public String get_Message() {
		return _Message;
	}

	public void set_Message(String _Message) {
		this._Message = _Message;
	}

	@Override
	public String toString(){
		return _Message;
	}

	/**
	 * Returns only the stored message, so exceptions built from a type or a cause report null here
	 * and in toString.
	 */
	@Override
	public String getMessage() {
		return _Message;
	}

}
