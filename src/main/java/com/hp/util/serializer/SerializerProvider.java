package com.hp.util.serializer;

/**
 * Provides the {@link Serializer} of a class.
 * 
 */
public interface SerializerProvider
{

	/**
	 * Gets the serializer of a class.
	 * 
	 * @param <T> the subject type.
	 * @param subject the subject class.
	 * @return the serializer.
	 * @throws IllegalArgumentException if there is no serializer for {@code subject}.
	 */
	<T> Serializer<T> getSerializer(Class<T> subject) throws IllegalArgumentException;

	/**
	 * Gets the serializer of a class by the class name.
	 * 
	 * @param <T> the subject type.
	 * @param subjectClassName the name of the subject class.
	 * @return the serializer.
	 * @throws IllegalArgumentException if there is no serializer for the class.
	 * @throws ClassNotFoundException if the class cannot be loaded.
	 */
	<T> Serializer<T> getSerializer(String subjectClassName) throws IllegalArgumentException, ClassNotFoundException;
}
