package com.hp.util.type;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base class for objects that are defined by a single value: two objects of the same class are
 * equal when their values are equal.
 * 
 * @param <T> the value type.
 * 
 */
public abstract class AbstractValueType<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final T value;

	/**
	 * Constructs the value type.
	 * 
	 * @param value the value.
	 */
	protected AbstractValueType(T value)
	{
		this.value = value;
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value.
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
		if (obj == null || obj.getClass() != getClass()) return false;
		return Objects.equals(value, ((AbstractValueType<?>) obj).value);
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
