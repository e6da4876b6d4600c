/*
 * Stand-in for the cluster backend: the library's caller hands in the real CoordinationService, which
 * runs on a cluster of machines. This one keeps the whole cluster in one JVM so that tests and the
 * example can run the library's jobs across several nodes. It is not part of the library.
 */
package com.hp.util.dcord.local;

import com.hp.api.DuplicateDataException;
import com.hp.api.Restrictable;
import com.hp.api.Stoppable;
import com.hp.util.dcord.ClusterListener;
import com.hp.util.dcord.ClusterService;
import com.hp.util.dcord.CoordinationService;
import com.hp.util.dcord.DistributedLock;
import com.hp.util.dcord.DistributedMap;
import com.hp.util.dcord.EntryEvent;
import com.hp.util.dcord.EntryListener;
import com.hp.util.dcord.MessageEvent;
import com.hp.util.dcord.Namespace;
import com.hp.util.dcord.Node;
import com.hp.util.dcord.PublishSubscribeService;
import com.hp.util.dcord.SerializerRepository;
import com.hp.util.dcord.Subscriber;
import com.hp.util.dcord.configuration.MapConfiguration;
import com.hp.util.ip.Host;
import com.hp.util.serializer.Serializer;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A cluster of nodes in one JVM. Callbacks run on the calling thread, with no lock of the cluster
 * held.
 */
public class LocalCluster
{
	private final Set<Host> configured;
	private final Map<Host, Member> active = new ConcurrentHashMap<Host, Member>();
	/** Guarded by this cluster. */
	private final Map<Namespace, Map<Object, Object>> maps = new HashMap<Namespace, Map<Object, Object>>();
	private final Map<Namespace, MapConfiguration> mapConfigurations = new ConcurrentHashMap<Namespace, MapConfiguration>();
	private final Map<Namespace, SharedLock> locks = new ConcurrentHashMap<Namespace, SharedLock>();

	/**
	 * Creates a cluster.
	 * 
	 * @param configured the configured hosts.
	 */
	public LocalCluster(Host... configured)
	{
		this.configured = new LinkedHashSet<Host>(Arrays.asList(configured));
	}

	/**
	 * Makes a host an active node of the cluster.
	 * 
	 * @param host the host.
	 * @return the node's coordination service, with the Stoppable that makes the node leave.
	 */
	public Restrictable<CoordinationService, Stoppable> join(Host host)
	{
		final Member member = new Member(host);
		active.put(host, member);
		for (Member other : active.values())
		{
			if (other == member) continue;
			for (ClusterListener listener : other.clusterListeners)
			{
				listener.onJoin(new Node(host, false));
			}
		}
		return Restrictable.create((CoordinationService) member, (Stoppable) () -> leave(member));
	}

	private void leave(Member member)
	{
		if (!active.remove(member.host, member)) return;
		member.clusterListeners.clear();
		member.subscribers.clear();
		member.entryListeners.clear();
		for (Member other : active.values())
		{
			for (ClusterListener listener : other.clusterListeners)
			{
				listener.onLeave(new Node(member.host, false));
			}
		}
	}

	private static final class SharedLock extends ReentrantLock implements DistributedLock
	{
		private static final long serialVersionUID = 1L;
	}

	/**
	 * One node: its coordination, cluster and publish-subscribe services.
	 */
	private final class Member implements CoordinationService, ClusterService, PublishSubscribeService
	{
		private final Host host;
		private final SerializerRepository serializers = new SerializerRepository();
		private final Set<ClusterListener> clusterListeners = new CopyOnWriteArraySet<ClusterListener>();
		private final Map<Subscriber<?>, Class<?>> subscribers = new ConcurrentHashMap<Subscriber<?>, Class<?>>();
		private final Map<Namespace, Set<EntryListener<?, ?>>> entryListeners = new ConcurrentHashMap<Namespace, Set<EntryListener<?, ?>>>();

		Member(Host host)
		{
			this.host = host;
		}

		/** The node of a host as this node sees it. */
		private Node node(Host other)
		{
			return new Node(other, other.equals(host));
		}

		private Set<Node> nodes(Set<Host> hosts)
		{
			Set<Node> nodes = new LinkedHashSet<Node>();
			for (Host other : hosts)
			{
				nodes.add(node(other));
			}
			return nodes;
		}

		@SuppressWarnings("unchecked")
		private <T> T copy(T subject)
		{
			Serializer<T> serializer = (Serializer<T>) serializers.getSerializer(subject.getClass());
			return serializer.deserialize(serializer.serialize(subject));
		}

		private Set<EntryListener<?, ?>> entryListeners(Namespace namespace)
		{
			return entryListeners.computeIfAbsent(namespace, n -> new CopyOnWriteArraySet<EntryListener<?, ?>>());
		}

		@Override
		public <T> void registerSerializer(Serializer<T> serializer, Class<T> subject)
		{
			serializers.registerSerializer(serializer, subject);
		}

		@Override
		public <T> void unregisterSerializer(Class<T> subject)
		{
			serializers.unregisterSerializer(subject);
		}

		@Override
		public ClusterService getClusterService()
		{
			return this;
		}

		@Override
		public PublishSubscribeService getPublishSubscribeService()
		{
			return this;
		}

		@Override
		public DistributedLock getLock(Namespace namespace)
		{
			return locks.computeIfAbsent(namespace, n -> new SharedLock());
		}

		@Override
		public <K, V> DistributedMap<K, V> getMap(Namespace namespace)
		{
			return new MapView<K, V>(this, namespace);
		}

		@Override
		public void configureMap(Namespace namespace, MapConfiguration configuration)
		{
			MapConfiguration existing = mapConfigurations.putIfAbsent(namespace, configuration);
			if (existing != null && !existing.equals(configuration))
			{
				throw new DuplicateDataException(namespace + " is configured as " + existing);
			}
		}

		@Override
		public Node getLocalNode()
		{
			return node(host);
		}

		@Override
		public Set<Node> getConfiguredNodes()
		{
			return nodes(configured);
		}

		@Override
		public Set<Node> getActiveNodes()
		{
			return nodes(active.keySet());
		}

		@Override
		public void register(ClusterListener listener)
		{
			clusterListeners.add(listener);
		}

		@Override
		public void unregister(ClusterListener listener)
		{
			clusterListeners.remove(listener);
		}

		@Override
		public <M> void subscribe(Subscriber<M> subscriber, Class<M> messageClass)
		{
			subscribers.put(subscriber, messageClass);
		}

		@Override
		public void unsubscribe(Subscriber<?> subscriber)
		{
			subscribers.remove(subscriber);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <M> void publish(M message)
		{
			publish(message, (Class<M>) message.getClass());
		}

		@SuppressWarnings("unchecked")
		@Override
		public <M> void publish(M message, Class<? super M> messageClass)
		{
			byte[] serialization = ((Serializer<Object>) serializers.getSerializer(messageClass)).serialize(message);
			for (Member receiver : active.values())
			{
				for (Map.Entry<Subscriber<?>, Class<?>> subscription : receiver.subscribers.entrySet())
				{
					if (subscription.getValue().isAssignableFrom(messageClass))
					{
						Object copy = receiver.serializers.getSerializer(messageClass).deserialize(serialization);
						((Subscriber<Object>) subscription.getKey()).onMessage(new MessageEvent<Object>(copy,
							receiver.node(host)));
					}
				}
			}
		}

		@Override
		public void enableGlobalOrdering(Class<?> messageClass)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void disableGlobalOrdering(Class<?> messageClass)
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * A node's view of the map of one namespace that all nodes share.
	 */
	private final class MapView<K, V> extends AbstractMap<K, V> implements DistributedMap<K, V>
	{
		private final Member member;
		private final Namespace namespace;

		MapView(Member member, Namespace namespace)
		{
			this.member = member;
			this.namespace = namespace;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Set<Entry<K, V>> entrySet()
		{
			synchronized (LocalCluster.this)
			{
				// entrySet returns a copy, not a view backed by the map as java.util.Map
				// specifies. Removing through it, through keySet or values, or by AbstractMap's
				// clear therefore changes nothing shared.
				return new HashMap<K, V>((Map<K, V>) data()).entrySet();
			}
		}

		private Map<Object, Object> data()
		{
			return maps.computeIfAbsent(namespace, n -> new HashMap<Object, Object>());
		}

		/**
		 * Writes {@code value} under {@code key}, or removes the key when {@code value} is null, and
		 * tells the entry listeners of every node.
		 * 
		 * @return the value before the call.
		 */
		@SuppressWarnings("unchecked")
		private V update(Object key, V value)
		{
			if (key == null) throw new NullPointerException("key cannot be null");
			Object storedKey = value == null ? key : member.copy(key);
			V stored = value == null ? null : member.copy(value);
			V old;
			List<Runnable> calls = new ArrayList<Runnable>();
			synchronized (LocalCluster.this)
			{
				old = (V) (stored == null ? data().remove(key) : data().put(storedKey, stored));
				if (old == null && stored == null) return null;
				for (Member receiver : active.values())
				{
					EntryEvent<K, V> event = new EntryEvent<K, V>((K) storedKey, stored == null ? old : stored, old,
						namespace, receiver.node(member.host));
					for (EntryListener<?, ?> listener : receiver.entryListeners(namespace))
					{
						EntryListener<K, V> target = (EntryListener<K, V>) listener;
						calls.add(stored == null ? () -> target.removed(event) : old == null ? () -> target
							.added(event) : () -> target.updated(event));
					}
				}
			}
			for (Runnable call : calls)
			{
				call.run();
			}
			return old;
		}

		@Override
		public V put(K key, V value)
		{
			if (value == null) throw new NullPointerException("value cannot be null");
			return update(key, value);
		}

		@Override
		public V remove(Object key)
		{
			return update(key, null);
		}

		/** Not used by the library. */
		@Override
		public V putIfAbsent(K key, V value)
		{
			// These four methods throw, whereas java.util.Map's default putIfAbsent, remove(key,
			// value) and replace methods carry out the operation.
			throw new UnsupportedOperationException();
		}

		/** Not used by the library. */
		@Override
		public boolean remove(Object key, Object value)
		{
			throw new UnsupportedOperationException();
		}

		/** Not used by the library. */
		@Override
		public boolean replace(K key, V oldValue, V newValue)
		{
			throw new UnsupportedOperationException();
		}

		/** Not used by the library. */
		@Override
		public V replace(K key, V value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void register(EntryListener<K, V> listener)
		{
			member.entryListeners(namespace).add(listener);
		}

		@Override
		public void unregister(EntryListener<K, V> listener)
		{
			member.entryListeners(namespace).remove(listener);
		}
	}
}
