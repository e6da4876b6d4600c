package com.hp.util.tuple;

import com.hp.util.ObjectToStringConverter;
import com.hp.util.Property;

import java.util.Objects;

/**
 * Two values held together.
 * 
 * @param <A> the first value type.
 * @param <B> the second value type.
 * 
 */
public final class Pair<A, B>
{
	private final A first;
	private final B second;

	private Pair(A first, B second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * Creates a pair.
	 * 
	 * @param <A> the first value type.
	 * @param <B> the second value type.
	 * @param first the first value, may be {@code null}.
	 * @param second the second value, may be {@code null}.
	 * @return the pair.
	 */
	public static <A, B> Pair<A, B> valueOf(A first, B second)
	{
		return new Pair<A, B>(first, second);
	}

	/**
	 * Gets the first value.
	 * 
	 * @return the first value.
	 */
	public A getFirst()
	{
		return first;
	}

	/**
	 * Gets the second value.
	 * 
	 * @return the second value.
	 */
	public B getSecond()
	{
		return second;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(first, second);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof Pair)) return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public String toString()
	{
		return ObjectToStringConverter.toString(this, Property.valueOf("first", first), Property.valueOf("second", second));
	}
}
