package com.hp.util.dcord;

import com.hp.util.observer.Observable;

import java.util.concurrent.ConcurrentMap;

/**
 * A {@link DistributedMap} is a {@link ConcurrentMap} that is distributed across nodes and whose entry changes can be
 * observed through {@link EntryListener}s.
 * 
 * @param <K> the key type.
 * @param <V> the value type.
 * 
 */
public interface DistributedMap<K, V> extends ConcurrentMap<K, V>, Observable<EntryListener<K, V>>
{
	// No additional members
}
