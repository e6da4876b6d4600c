package com.hp.api;

/**
 * Thrown when a service is asked to serve while it is not available, for example while it is
 * suspended.
 * 
 */
public class ServiceNotAvailableException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs the exception.
	 */
	public ServiceNotAvailableException()
	{
		super();
	}
}
