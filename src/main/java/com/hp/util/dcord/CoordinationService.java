package com.hp.util.dcord;

import com.hp.util.dcord.configuration.MapConfiguration;
import com.hp.util.serializer.Serializer;

/**
 * The {@link CoordinationService} allows for various coordination over a number of nodes. The available services
 * includes message delivery services, the possibility to take out global synchronization locks and the possibility to
 * access distributed replicated maps.
 * 
 */
public interface CoordinationService
{

	/**
	 * Provide the dcord with the ability to serialize the specified subject class to bytes. Serializers can be
	 * registered and deregistered dynamically, but must be registered and distributed until all nodes before usage to
	 * ensure that messages, locks and variables are serialized and thus distributed in a well-defined manner. The main
	 * consequence thereof is that all nodes needs the specified subject class and serializer on their local classpath.
	 * 
	 * Regarding message distribution, a subscriber to a particular message type inherits any serializer for that type,
	 * which means that no special registering for this subscriber needs to be done. On the other hand, this also means
	 * the subscriber can not use another serializer for the specific type, but only sub-classes thereof.
	 * 
	 * {@link DistributedLock} and {@link DistributedMap} always needs a serializer defined prior use. See the respective
	 * classes and the API of this class for more information about this topic.
	 * 
	 * @param <T> The subject class for the serializer.
	 * @param serializer the serializer for the subject class.
	 * @param subject the subject class for the serializer.
	 * @throws UnsupportedOperationException If the operation is not supported.
	 * 
	 */
	<T> void registerSerializer(Serializer<T> serializer, Class<T> subject) throws UnsupportedOperationException;

	/**
	 * Unregister the serializer of the specified subject class. If there is actually a registered serializer for this
	 * subject class, then it shall be removed and, thus, logically with no effect whatsoever for later calls to
	 * {@link #registerSerializer(Serializer, Class)}. If the specified subject class does not have a registered
	 * serializer, it's just a no-operation.
	 * 
	 * @param <T> The subject class for the serializer.
	 * @param subject the subject class for the serializer.
	 * @throws UnsupportedOperationException If the operation is not supported.
	 * 
	 */
	<T> void unregisterSerializer(Class<T> subject) throws UnsupportedOperationException;

	/**
	 * Gets the cluster service. The cluster service provides all information regarding the nodes being part of the
	 * cluster, for example the local node and remote nodes.
	 * 
	 * @return the cluster service.
	 * 
	 */
	ClusterService getClusterService();

	/**
	 * Gets the pub sub service which gives access to messaging.
	 * 
	 * @return the pub sub service.
	 * 
	 */
	PublishSubscribeService getPublishSubscribeService();

	/**
	 * Gets a distributed lock. A lock can be used to synchronize operations globally across the nodes in the cluster.
	 * It has the same semantics as a {@link java.util.concurrent.locks.ReentrantLock} which means that in order for a
	 * lock to be released it must be unlocked subsequently by the same thread. A distributed lock must have a configured
	 * subject class, a serializer must be registered first.
	 * 
	 * @param namespace the namespace.
	 * @return the lock.
	 * 
	 */
	DistributedLock getLock(Namespace namespace);

	/**
	 * Gets a distributed map. A distributed map is a map that is replicated across the nodes in the cluster and which
	 * replication is managed by the {@link CoordinationService} meaning that the user is presented with a map which all
	 * the regular Map behavior and API that he is normally used to.
	 * 
	 * NOTE: that a distributed map must have a configured serializer for both the key and value class before it can be
	 * used, see {@link #registerSerializer(Serializer, Class)} for notes on how to register serializers.
	 * 
	 * @param <K> the key type
	 * @param <V> the value type
	 * 
	 * @param namespace the namespace.
	 * @return the distributed map.
	 * 
	 */
	<K, V> DistributedMap<K, V> getMap(Namespace namespace);

	/**
	 * Configures the {@link Namespace} with the specified {@link MapConfiguration} which specifies the serializers and
	 * the number of replicas for the if the particular address. A new configuration can only be created if there is no
	 * maps for the specified address. Thus, this method may be used as a no-op operation to ensure a particular map is
	 * not created with another configuration.
	 * 
	 * @param namespace the namespace.
	 * @param config the configuration.
	 * @throws UnsupportedOperationException if the method is not supported.
	 * 
	 */
	void configureMap(Namespace namespace, MapConfiguration config) throws UnsupportedOperationException;
}
