package com.hp.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds a value that may be {@code null}, so that it can be stored where {@code null} is not
 * allowed.
 * 
 * @param <T> the value type.
 * 
 */
public final class Nullable<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final T value;

	private Nullable(T value)
	{
		this.value = value;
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

	/**
	 * Gets the value.
	 * 
	 * @return the value, may be {@code null}.
	 */
	public T getValue()
	{
		return value;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(value);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof Nullable)) return false;
		return Objects.equals(value, ((Nullable<?>) obj).value);
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
