package com.hp.util;

import org.slf4j.Logger;

/**
 * {@link ErrorHandler} that writes the failing source and the exception to a logger.
 * 
 * @param <S> the source type.
 * @param <E> the exception type.
 * 
 */
public class LoggerErrorHandler<S, E extends Exception> implements ErrorHandler<S, E>
{
	private final Logger logger;

	/**
	 * Creates an error handler.
	 * 
	 * @param logger the logger to write errors to.
	 * @throws NullPointerException if {@code logger} is {@code null}.
	 */
	public LoggerErrorHandler(Logger logger) throws NullPointerException
	{
		if (logger == null) throw new NullPointerException("logger cannot be null");

		this.logger = logger;
	}

	@Override
	public void handle(S source, E exception)
	{
		logger.error("Error in " + source, exception);
	}
}
