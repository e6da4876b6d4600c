package com.hp.util.dcord;

import com.hp.util.ObjectToStringConverter;
import com.hp.util.Property;

/**
 * An {@link EntryEvent} represents an entry being added, updated or removed from a {@link DistributedMap} and
 * contains the information (such as the old and new entry data, who caused the change etc) regarding these changes.
 * 
 * @param <K> the key type.
 * @param <V> the value type.
 * 
 */
public class EntryEvent<K, V>
{

	private final K	key;
	private final V	value;
	private final V	oldValue;
	private final Namespace namespace;
	private final Node source;

	/**
	 * Constructs a new entry event.
	 * 
	 * @param key the key.
	 * @param value the value.
	 * @param oldValue the old value.
	 * @param namespace the namespace.
	 * @param source the source.
	 */
	public EntryEvent(K key, V value, V oldValue, Namespace namespace, Node source)
	{
		// Namespace and key are required, while value, oldValue and source may be null. If both
		// namespace and key are null, the namespace message is the one reported.
		if (namespace == null) throw new NullPointerException("namespace cannot be null");
		if (key == null) throw new NullPointerException("key cannot be null");

		// All fields are final and set only here, so an event never changes after construction;
		// the objects it refers to are not copied.
		this.key = key;
		this.value = value;
		this.oldValue = oldValue;
		this.source = source;
		this.namespace = namespace;
	}

	/**
	 * Gets the entry key.
	 * 
	 * @return the key.
	 */
	public K getKey()
	{
		return this.key;
	}

	/**
	 * Gets the entry value.
	 * 
	 * @return the value.
	 */
	public V getValue()
	{
		return value;
	}

	/**
	 * Gets the old value.
	 * 
	 * @return the old value.
	 */
	public V getOldValue()
	{
		return oldValue;
	}

	/**
	 * Gets the namespace that this event applies to.
	 * 
	 * @return the namespace.
	 */
	public Namespace getNamespace()
	{
		return this.namespace;
	}

	/**
	 * Gets the node that actually caused the modification.
	 * 
	 * @return the source node.
	 */
	public Node getSource()
	{
		return source;
	}

	@Override
	public String toString()
	{
		// Null values are passed to the string converter like any other property.
		return ObjectToStringConverter.toString(this, Property.valueOf("key", key),
			Property.valueOf("value", value), Property.valueOf("oldValue", oldValue),
			Property.valueOf("namespace", namespace), Property.valueOf("source", source));
	}
}
