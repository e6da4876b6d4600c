package com.hp.util.dcord;

import com.hp.util.serializer.Serializer;
import com.hp.util.serializer.SerializerProvider;
import com.hp.util.serializer.StandardSerializerProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class implements the {@link SerializerProvider} and allows to register serializers in the repository. - It has a
 * default serializer provider that it uses for providing serializers should this repository entry not exist. - The
 * serializers are stored by class name and the repository references the serializer - this implementation uses a
 * reference counter starting at 1 - when deleting a registration it decrements the reference counter - when the
 * last reference is unregistered it is removed (both class/serializer entry and class/reference counter entry )
 */
public final class SerializerRepository implements SerializerProvider
{

	private final SerializerProvider delegate;

	/**
	 * Keyed by class name so the lookup by name can find entries registered by Class. Both maps
	 * are guarded by serializersLock and are changed together.
	 */
	private final Map<String, Serializer<?>> serializersByClassName;

	private final ReadWriteLock serializersLock = new ReentrantReadWriteLock();

	/**
	 * Holds a count for each class that has a serializer in serializersByClassName. The count is
	 * at least 1 while the entry exists.
	 */
	private final Map<Class<?>, AtomicInteger> referencesByClass;

	/**
	 * Creates a new serializer provider with the {@link StandardSerializerProvider#getInstance() standard serializer
	 * provider}.
	 */
	public SerializerRepository()
	{
		this(StandardSerializerProvider.getInstance());
	}

	/**
	 * Creates a new serializer repository.
	 * 
	 * @param defaultSerializerProvider the serializer provider used to retrieve standard serializers.
	 * @throws NullPointerException if {@code defaultSerializerProvider} is {@code null}.
	 */
	public SerializerRepository(SerializerProvider defaultSerializerProvider)
	{
		if (defaultSerializerProvider == null) throw new NullPointerException(
			"defaultSerializerProvider cannot be null");
		this.delegate = defaultSerializerProvider;
		this.serializersByClassName = new HashMap<String, Serializer<?>>();
		this.referencesByClass = new HashMap<Class<?>, AtomicInteger>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Serializer<T> getSerializer(Class<T> subject) throws IllegalArgumentException
	{
		Serializer<T> serializer = null;
		serializersLock.readLock().lock();
		try
		{
			// A null subject fails here with NullPointerException.
			serializer = (Serializer<T>) serializersByClassName.get(subject.getName());
		}
		finally
		{
			serializersLock.readLock().unlock();
		}

		// The read lock is released before falling back, so the delegate is never called under
		// this lock.
		if (serializer == null)
		{
			serializer = delegate.getSerializer(subject);
		}

		return serializer;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Serializer<T> getSerializer(String subjectClassName) throws IllegalArgumentException, ClassNotFoundException
	{
		Serializer<T> serializer = null;
		serializersLock.readLock().lock();
		try
		{
			serializer = (Serializer<T>) serializersByClassName.get(subjectClassName);
		}
		finally
		{
			serializersLock.readLock().unlock();
		}

		if (serializer == null)
		{
			serializer = delegate.getSerializer(subjectClassName);
		}

		return serializer;
	}

	public <T> void registerSerializer(Serializer<T> serializer, Class<T> subject)
	{
		serializersLock.writeLock().lock();
		try
		{
			// Registering a class that is already present only raises the count. The serializer
			// passed in is ignored and the first one stays in use until the count drops to zero.
			if (referencesByClass.containsKey(subject))
			{
				referencesByClass.get(subject).incrementAndGet();
			}
			else
			{
				final AtomicInteger currRefCount = new AtomicInteger(1);
				serializersByClassName.put(subject.getName(), serializer);
				referencesByClass.put(subject, currRefCount);
			}
		}
		finally
		{
			serializersLock.writeLock().unlock();
		}
	}

	public <T> void unregisterSerializer(Class<T> subject)
	{
		serializersLock.writeLock().lock();
		try
		{
			if (referencesByClass.containsKey(subject))
			{
				// At count 1 both entries are removed, so a later lookup falls back to the
				// delegate. Unregistering an unknown class does nothing.
				if (referencesByClass.get(subject).get() == 1)
				{
					serializersByClassName.remove(subject.getName());
					referencesByClass.remove(subject);
				}
				else
				{
					referencesByClass.get(subject).decrementAndGet();
				}
			}
		}
		finally
		{
			serializersLock.writeLock().unlock();
		}
	}

	<T> int getSerializerRefCount(Class<T> subject)
	{
		serializersLock.readLock().lock();
		try
		{
			// Returns 0 for a class with no registration.
			if (referencesByClass.containsKey(subject) == false) return 0;
			return referencesByClass.get(subject).get();
		}
		finally
		{
			serializersLock.readLock().unlock();
		}
	}

}
