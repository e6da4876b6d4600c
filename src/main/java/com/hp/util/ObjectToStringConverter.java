package com.hp.util;

/**
 * Builds the text of an object from its properties: {@code SimpleName[name=value, name=value]}.
 * 
 */
public final class ObjectToStringConverter
{

	private ObjectToStringConverter()
	{
	}

	/**
	 * Converts an object to text.
	 * 
	 * @param subject the object to describe.
	 * @param properties the properties to show.
	 * @return the text of the object.
	 */
	public static String toString(Object subject, Property... properties)
	{
		StringBuilder text = new StringBuilder(subject.getClass().getSimpleName()).append('[');
		for (int i = 0; i < properties.length; i++)
		{
			if (i > 0) text.append(", ");
			text.append(properties[i]);
		}
		return text.append(']').toString();
	}
}
