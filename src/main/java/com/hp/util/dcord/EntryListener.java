package com.hp.util.dcord;

/**
 * Notifies the implementing party of any {@link EntryEvent entry events} that has happened in the context by which an
 * {@link EntryListener} has been installed.
 * 
 * @param <K> the key type.
 * @param <V> the value type.
 * 
 */
public interface EntryListener<K, V>
{

	/** Invoked when an entry has been added to the map listened to. */
	void added(EntryEvent<K, V> entry);

	/** Invoked when an entry has been updated. */
	void updated(EntryEvent<K, V> entry);

	/** Invoked when an entry has been removed from the map listened to. */
	void removed(EntryEvent<K, V> entry);
}
