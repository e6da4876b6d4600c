package com.hp.util;

import com.hp.util.type.AbstractValueType;

/**
 * Holds a value that may be {@code null}, so that it can be stored where {@code null} is not
 * allowed.
 * 
 * @param <T> the value type.
 * 
 */
public final class Nullable<T> extends AbstractValueType<T>
{
	private static final long serialVersionUID = 1L;

	private Nullable(T value)
	{
		super(value);
	}

	/**
	 * Creates a holder of {@code null}.
	 * 
	 * @param <T> the value type.
	 * @return a holder of {@code null}.
	 */
	public static <T> Nullable<T> nullValue()
	{
		return new Nullable<T>(null);
	}

	/**
	 * Creates a holder of a value.
	 * 
	 * @param <T> the value type.
	 * @param value the value, may be {@code null}.
	 * @return a holder of {@code value}.
	 */
	public static <T> Nullable<T> valueOf(T value)
	{
		return new Nullable<T>(value);
	}
}
