/*
 * Hands out one shared provider that builds, on each call, a Java-serialization serializer for a
 * Serializable class, which reads back one object and casts it to that class.
 */
package com.hp.util.serializer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * {@link SerializerProvider} that provides a {@link StandardSerializer} for any {@link Serializable} class.
 * 
 */
public final class StandardSerializerProvider implements SerializerProvider
{
	private static final StandardSerializerProvider INSTANCE = new StandardSerializerProvider();

	private StandardSerializerProvider()
	{
	}

	/**
	 * Gets the provider.
	 * 
	 * @return the provider.
	 */
	public static StandardSerializerProvider getInstance()
	{
		return INSTANCE;
	}

	@Override
	public <T> Serializer<T> getSerializer(final Class<T> subject) throws IllegalArgumentException
	{
		// Classes that do not implement Serializable are refused before any serializer is built.
		if (!Serializable.class.isAssignableFrom(subject)) throw new IllegalArgumentException(subject.getName()
			+ " is not Serializable");

		return StandardSerializer.getInstance(new StandardSerializer.ReadStrategy<T>()
		{
			@Override
			public T read(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException
			{
				// A stream holding an object of another class makes the cast throw
				// ClassCastException, which deserialize does not wrap.
				return subject.cast(objectInputStream.readObject());
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Serializer<T> getSerializer(String subjectClassName) throws IllegalArgumentException,
		ClassNotFoundException
	{
		// The cast to Class<T> is unchecked; the loaded class still goes through the Serializable
		// check.
		return getSerializer((Class<T>) Class.forName(subjectClassName));
	}
}
