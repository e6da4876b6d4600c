package com.hp.util.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * {@link Serializer} that uses Java serialization.
 * 
 * @param <T> the subject type.
 * 
 */
public final class StandardSerializer<T> implements Serializer<T>
{
	private final ReadStrategy<T> readStrategy;

	private StandardSerializer(ReadStrategy<T> readStrategy)
	{
		this.readStrategy = readStrategy;
	}

	/**
	 * Creates a serializer.
	 * 
	 * @param <T> the subject type.
	 * @param readStrategy reads the subject from the object stream when deserializing.
	 * @return the serializer.
	 * @throws NullPointerException if {@code readStrategy} is {@code null}.
	 */
	public static <T> StandardSerializer<T> getInstance(ReadStrategy<T> readStrategy) throws NullPointerException
	{
		if (readStrategy == null) throw new NullPointerException("readStrategy cannot be null");

		return new StandardSerializer<T>(readStrategy);
	}

	/**
	 * @throws IllegalArgumentException if {@code subject} cannot be serialized.
	 */
	@Override
	public byte[] serialize(T subject) throws IllegalArgumentException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream output = new ObjectOutputStream(bytes))
		{
			output.writeObject(subject);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("cannot serialize " + subject, e);
		}
		return bytes.toByteArray();
	}

	/**
	 * @throws IllegalArgumentException if {@code serialization} cannot be deserialized.
	 */
	@Override
	public T deserialize(byte[] serialization) throws IllegalArgumentException
	{
		try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(serialization)))
		{
			return readStrategy.read(input);
		}
		catch (ClassNotFoundException | IOException e)
		{
			throw new IllegalArgumentException("cannot deserialize", e);
		}
	}

	/**
	 * Reads the subject from an object stream.
	 * 
	 * @param <T> the subject type.
	 * 
	 */
	public interface ReadStrategy<T>
	{

		/**
		 * Reads the subject.
		 * 
		 * @param objectInputStream the stream to read from.
		 * @return the subject.
		 * @throws ClassNotFoundException if the class of the subject cannot be found.
		 * @throws IOException if the stream cannot be read.
		 */
		T read(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException;
	}
}
