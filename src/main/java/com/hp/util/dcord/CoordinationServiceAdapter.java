/*
 * Implements every CoordinationService method as a no-op: the serializer and configureMap methods
 * do nothing and never throw, and each getter returns null, so a subclass can override only the
 * methods it uses.
 */
package com.hp.util.dcord;

import com.hp.util.dcord.configuration.MapConfiguration;
import com.hp.util.serializer.Serializer;

/**
 * Empty adapter implementation of {@link CoordinationService} interface. The adapter methods have an
 * empty implementation with most methods return {@code null}.
 * 
 */
public class CoordinationServiceAdapter implements CoordinationService
{
	@Override
	public <T> void registerSerializer(Serializer<T> serializer, Class<T> subject) throws UnsupportedOperationException
	{
	}

	@Override
	public <T> void unregisterSerializer(Class<T> subject) throws UnsupportedOperationException
	{
	}

	@Override
	public ClusterService getClusterService()
	{
		// Callers that chain on this result, such as getClusterService().getLocalNode(), get a
		// NullPointerException.
		return null;
	}

	@Override
	public PublishSubscribeService getPublishSubscribeService()
	{
		return null;
	}

	@Override
	public DistributedLock getLock(Namespace namespace)
	{
		return null;
	}

	@Override
	public <K, V> DistributedMap<K, V> getMap(Namespace namespace)
	{
		// Returns null for any namespace, whether or not configureMap was called for it.
		return null;
	}

	@Override
	public void configureMap(Namespace namespace, MapConfiguration configuration) throws UnsupportedOperationException
	{
	}

}
