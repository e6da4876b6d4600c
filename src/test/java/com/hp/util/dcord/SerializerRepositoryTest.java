/*
 * Tests SerializerRepository. Registrations of one class are counted, and the first serializer is
 * kept until the count falls to zero, after which the repository supplies a serializer of its own.
 * Lookup by class name loads the class, and a class that is not Serializable is refused.
 */
package com.hp.util.dcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.hp.util.ip.Host;
import com.hp.util.serializer.Serializer;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SerializerRepositoryTest
{
	private final SerializerRepository repository = new SerializerRepository();

	/**
	 * Each call builds a new instance, so the test can tell which one the repository kept.
	 */
	private static Serializer<String> utf8()
	{
		return new Serializer<String>()
		{
			@Override
			public byte[] serialize(String subject)
			{
				return subject.getBytes(StandardCharsets.UTF_8);
			}

			@Override
			public String deserialize(byte[] serialization)
			{
				return new String(serialization, StandardCharsets.UTF_8);
			}
		};
	}

	@Test
	public void registrationsAreCountedAndTheFirstSerializerStays() throws Exception
	{
		Serializer<String> first = utf8();
		repository.registerSerializer(first, String.class);
		// The second registration leaves the first serializer in place and only raises the count.
		repository.registerSerializer(utf8(), String.class);
		assertEquals(2, repository.getSerializerRefCount(String.class));

		repository.unregisterSerializer(String.class);
		assertSame(first, repository.getSerializer(String.class));
		assertSame(first, repository.getSerializer("java.lang.String"));

		repository.unregisterSerializer(String.class);
		assertEquals(0, repository.getSerializerRefCount(String.class));
		// At count zero a different serializer comes back, and it still round-trips a String.
		Serializer<String> fallback = repository.getSerializer(String.class);
		assertNotSame(first, fallback);
		assertEquals("x", fallback.deserialize(fallback.serialize("x")));
		// Unregistering once more, past zero, must not throw, since any exception fails the test.
		repository.unregisterSerializer(String.class);
	}

	@Test
	public void fallbackByNameLoadsTheClass() throws Exception
	{
		Serializer<Host> serializer = repository.getSerializer("com.hp.util.ip.Host");
		assertEquals(Host.valueOf("h1"), serializer.deserialize(serializer.serialize(Host.valueOf("h1"))));
		assertThrows(ClassNotFoundException.class, () -> repository.getSerializer("no.such.Type"));
	}

	@Test
	public void classThatIsNotSerializableIsRefused()
	{
		assertThrows(IllegalArgumentException.class, () -> repository.getSerializer(Object.class));
	}
}
