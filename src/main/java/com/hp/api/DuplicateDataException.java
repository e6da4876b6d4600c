package com.hp.api;

/**
 * Thrown when data conflicts with data that already exists, for example a second, different
 * configuration for the same object.
 * 
 */
public class DuplicateDataException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs the exception.
	 * 
	 * @param message the detail message.
	 */
	public DuplicateDataException(String message)
	{
		super(message);
	}
}
