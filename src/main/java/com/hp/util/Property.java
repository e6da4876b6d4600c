package com.hp.util;

/**
 * A named value that describes an object, see {@link ObjectToStringConverter}.
 * 
 */
public final class Property
{
	private final String name;
	private final Object value;

	private Property(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * Creates a property.
	 * 
	 * @param name the name.
	 * @param value the value, may be {@code null}.
	 * @return the property.
	 */
	public static Property valueOf(String name, Object value)
	{
		return new Property(name, value);
	}

	@Override
	public String toString()
	{
		return name + "=" + value;
	}
}
