package com.hp.util;

/**
 * Handles an exception raised by a source of work.
 * 
 * @param <S> the source type.
 * @param <E> the exception type.
 * 
 */
public interface ErrorHandler<S, E extends Exception>
{

	/**
	 * Handles an error.
	 * 
	 * @param source the source that failed.
	 * @param exception the exception it raised.
	 */
	void handle(S source, E exception);
}
