package com.hp.util.serializer;

/**
 * Turns objects of one type into bytes and back.
 * 
 * @param <T> the subject type.
 * 
 */
public interface Serializer<T>
{

	/**
	 * Serializes an object.
	 * 
	 * @param subject the object to serialize.
	 * @return the serialization.
	 */
	byte[] serialize(T subject);

	/**
	 * Deserializes an object.
	 * 
	 * @param serialization the serialization.
	 * @return the object.
	 */
	T deserialize(byte[] serialization);
}
