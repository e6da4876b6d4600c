package com.hp.util.dcord.peer;

import com.hp.api.Distributable;
import com.hp.api.Restrictable;
import com.hp.api.Stoppable;
import com.hp.util.ErrorHandler;
import com.hp.util.LoggerErrorHandler;
import com.hp.util.ObjectToStringConverter;
import com.hp.util.Property;
import com.hp.util.concurrent.ThreadExecutor;
import com.hp.util.dcord.ClusterListener;
import com.hp.util.dcord.ClusterService;
import com.hp.util.dcord.CoordinationService;
import com.hp.util.dcord.MessageEvent;
import com.hp.util.dcord.Node;
import com.hp.util.dcord.PublishSubscribeService;
import com.hp.util.dcord.Subscriber;
import com.hp.util.observer.Invoker;
import com.hp.util.observer.ListenerHandler;
import com.hp.util.observer.SingleThreadListenerHandler;
import com.hp.util.observer.Store;
import com.hp.util.observer.StrongReferenceListenerStore;
import com.hp.util.serializer.Serializer;
import com.hp.util.serializer.StandardSerializer;
import com.hp.util.tuple.Pair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.measure.Measure;
import javax.measure.unit.SI;

import org.slf4j.Logger;

/**
 * Standard implementation of the {@link PeerMonitor} interface using a {@link PublishSubscribeService} as a backend to distribute and replicate peer
 * objects to the cluster nodes.
 * <p>
 * For every specific peer type there should only be one <tt>PubSubPeerMonitor</tt> using the same {@link CoordinationService}, otherwise there is a
 * risk of loosing peer updates when using multiple monitors for the same peer type of the same coordination service, since <tt>PeerRequest</tt>
 * objects are distributed to all cluster nodes but not to other local monitors. Thus using multiple <tt>PubSubPeerMonitor</tt> instances for the same
 * peer type might result in a <tt>PeerMonitor</tt> picking up a <tt>PeerRequest</tt> destined for another <tt>PeerMonitor</tt>.
 *
 * @param <P> The peer type that this object manages.
 */
public class PubSubPeerMonitor<P> implements PeerMonitor<P> {

	/** The standard {@link Serializer} for {@link PeerRequest} objects. */
	private static final Serializer<PeerRequest> PEER_REQUEST_SERIALIZER = StandardSerializer
			.getInstance(new StandardSerializer.ReadStrategy<PeerRequest>() {
				@Override
				public PeerRequest read(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException {
					return (PeerRequest) objectInputStream.readObject();
				}
			});

	/** The standard {@link Serializer} for {@link PeerStopped} objects. */
	private static final Serializer<PeerStopped> PEER_STOPPED_SERIALIZER = StandardSerializer
			.getInstance(new StandardSerializer.ReadStrategy<PeerStopped>() {
				@Override
				public PeerStopped read(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException {
					return (PeerStopped) objectInputStream.readObject();
				}
			});

	/**
	 * The {@link Class} of peer objects that this object distributes and monitors.
	 */
	private final Class<P> peerClass;

	/** The coordination service that this instance uses to distribute and monitor peer objects. */
	private final CoordinationService coordinationService;

	/** A reference to the cluster service that is part of the coordination service. */
	private final ClusterService clusterService;

	/** A reference to the publish-subscribe service that is part of the coordination service. */
	private final PublishSubscribeService publishSubscribeService;

	/**
	 * The {@link ThreadExecutor} that contributes threads used by this instance.
	 */
	private final ThreadExecutor threadExecutor;

	/** The {@link Logger} to use. */
	private final Logger logger;

	/** Whether this object was stopped or not. */
	private final AtomicBoolean stopped;

	/**
	 * The listener handler that distributes notifications about updates of peer objects or nodes becoming unknown in the cluster to registered
	 * listeners.
	 */
	private final ListenerHandler<PeerListener<P>> listenerHandler;

	/** The {@link ClusterListener} that receives notifications from the cluster service about topology changes. */
	private final ClusterListener clusterListener;

	/** The {@link Subscriber} that receives peer objects. */
	private final Subscriber<P> peerSubscriber;

	/** The {@link Subscriber} that receives peer requests. */
	private final Subscriber<PeerRequest> peerRequestSubscriber;

	/** The {@link Subscriber} to receive peer stopped messages. */
	private final Subscriber<PeerStopped> peerStoppedSubscriber;

	/** The peer stopped message that this instance announces itself as when stopping. */
	private final PeerStopped localPeerStoppedMessage;

	/** The local node as of the coordination service this instance uses. */
	private final Node localNode;

	/** The peers that are known in this instance's role of the coordination service. */
	private final Peers<P> peers;

	/** The workers that request peers for missing peers. */
	private final Workers workers;

	/** The {@link Stoppable} restricted API. */
	private final Stoppable restrictedApi = new Stoppable() {

		@Override
		public void stop() {
			doStop();
		}

	};

	/**
	 * Create a new <tt>PubSubPeerMonitor</tt>. Note that the returned {@link Restrictable} object must be stored to stop the monitor when there is no
	 * further use for it.
	 *
	 * @param <P> The peer type that the monitor uses.
	 * @param peerClass The peer {@link Class} that the monitor uses.
	 * @param coordinationService The {@link CoordinationService} that can distribute the peer objects.
	 * @param threadExecutor The {@link ThreadExecutor} that executes background jobs.
	 * @param logger The {@link Logger} to use.
	 * @return The newly created <tt>PubSubPeerMonitor</tt>.
	 * @see {@link #create(Class, Serializer, CoordinationService, ThreadExecutor, Logger)}
	 */
	@SuppressWarnings("all")
	public static <P> Restrictable<PeerMonitor<P>, Stoppable> create(Class<P> peerClass, CoordinationService coordinationService,
			ThreadExecutor threadExecutor, Logger logger) throws NullPointerException {
		PubSubPeerMonitor<P> monitor = new PubSubPeerMonitor<P>(peerClass, null, coordinationService, threadExecutor, logger);
		return Restrictable.create((PeerMonitor<P>) monitor, monitor.restrictedApi);
	}

	/**
	 * Create a new <tt>PubSubPeerMonitor</tt>. Note that the returned {@link Restrictable} object must be stored to stop the monitor when there is no
	 * further use for it.
	 *
	 * @param <P> The peer type that the monitor uses.
	 * @param peerClass The peer {@link Class} that the monitor uses.
	 * @param peerSerializer The {@link Serializer} to use for the peer class.
	 * @param coordinationService The {@link CoordinationService} that can distribute the peer objects.
	 * @param threadExecutor The {@link ThreadExecutor} that executes background jobs.
	 * @param logger The {@link Logger} to use.
	 * @return The newly created <tt>PubSubPeerMonitor</tt>.
	 * @see {@link #create(Class, CoordinationService, ThreadExecutor, Logger)}
	 */
	@SuppressWarnings("all")
	public static <P> Restrictable<PeerMonitor<P>, Stoppable> create(Class<P> peerClass, Serializer<P> peerSerializer, CoordinationService coordinationService,
			ThreadExecutor threadExecutor, Logger logger) throws NullPointerException {
		PubSubPeerMonitor<P> monitor = new PubSubPeerMonitor<P>(peerClass, peerSerializer, coordinationService, threadExecutor, logger);
		return Restrictable.create((PeerMonitor<P>) monitor, monitor.restrictedApi);
	}

	/**
	 * Create a new <tt>PubSubPeerMonitor</tt> with the given parameters.
	 *
	 * @param peerClass The peer {@link Class} this object manages. The fully qualified name of this class will be used to identify the class.
	 * @param peerSerializer A {@link Serializer} for the peer objects. May be <tt>null</tt> if there is one registered already.
	 * @param coordinationService The {@link CoordinationService} that can distribute the peer objects.
	 * @param threadExecutor The {@link ThreadExecutor} that contributes threads used by this instance.
	 * @param logger The {@link Logger} to use.
	 * @throws NullPointerException If any of the parameters except <tt>peerSerializer</tt> is <tt>null</tt>.
	 */
	private PubSubPeerMonitor(Class<P> peerClass, Serializer<P> peerSerializer, CoordinationService coordinationService,
			ThreadExecutor threadExecutor, Logger logger) throws NullPointerException {

		// Establish constraints
		if (peerClass == null) {
			throw new NullPointerException("peerClass cannot be null");
		} else if (coordinationService == null) {
			throw new NullPointerException("coordinationService cannot be null");
		} else if (threadExecutor == null) {
			throw new NullPointerException("threadExecutor cannot be null");
		} else if (logger == null) {
			throw new NullPointerException("logger cannot be null");
		}

		// Common operations

		this.peerClass = peerClass;
		this.coordinationService = coordinationService;
		clusterService = coordinationService.getClusterService();
		publishSubscribeService = coordinationService.getPublishSubscribeService();
		this.threadExecutor = threadExecutor;
		this.logger = logger;

		localNode = clusterService.getLocalNode();
		peers = new Peers<P>(localNode);

		workers = new Workers();

		// Not stopped yet
		stopped = new AtomicBoolean(false);

		// Register the peer serializer if present
		if (peerSerializer != null) {
			coordinationService.registerSerializer(peerSerializer, peerClass);
		}

		// Register standard serializers for the supported internal messages
		coordinationService.registerSerializer(PEER_REQUEST_SERIALIZER, PeerRequest.class);

		localPeerStoppedMessage = new PeerStopped(this.peerClass.getName());
		coordinationService.registerSerializer(PEER_STOPPED_SERIALIZER, PeerStopped.class);

		// Create the listener stuff
		Store<PeerListener<P>> store = new StrongReferenceListenerStore<PeerListener<P>>();
		ErrorHandler<PeerListener<P>, Exception> errorHandler = new LoggerErrorHandler<PeerListener<P>, Exception>(logger);
		listenerHandler = new SingleThreadListenerHandler<PeerListener<P>>(store, errorHandler);

		// Register the listeners
		clusterListener = new ClusterListenerImpl();
		peerSubscriber = new PeerSubscriber();
		peerRequestSubscriber = new PeerRequestSubscriber();
		peerStoppedSubscriber = new PeerStoppedSubscriber();
		clusterService.register(clusterListener);
		publishSubscribeService.subscribe(peerSubscriber, peerClass);
		publishSubscribeService.subscribe(peerRequestSubscriber, PeerRequest.class);
		publishSubscribeService.subscribe(peerStoppedSubscriber, PeerStopped.class);

		// Add all nodes in the cluster as unknown
		for (final Node node : clusterService.getConfiguredNodes()) {
			peers.unknown(node);
		}

		// Iterate over the nodes and request peer updates for all
		for (final Node node : clusterService.getConfiguredNodes()) {

			// If we are not the local node...
			if (!node.isLocal()) {

				// Request peer updates from that node
				requestUpdate(node);

			}

		}

	}

	@Override
	public void register(PeerListener<P> listener) {
		listenerHandler.register(listener);
	}

	@Override
	public void unregister(PeerListener<P> listener) {
		listenerHandler.unregister(listener);
	}

	@Override
	public void updateLocalPeer(P peer) {
		logger.debug("Distributing local peer: " + peer);
		peers.known(localNode, peer);
		publishSubscribeService.publish(peer);
	}

	@Override
	public Collection<Pair<Node, P>> getKnownPeers() {
		return peers.getKnownPeers();
	}

	@Override
	public Collection<Pair<Node, P>> getUnknownPeers() {
		return peers.getUnknownPeers();
	}

	/**
	 * Start a background job to actively request peer updates from the given node periodically.
	 *
	 * @param node The {@link Node} that is the target of the update request.
	 */
	private synchronized void requestUpdate(final Node node) {

		// Constraints
		if (isStopped() || workers.isActive(node)) {
			return;
		}

		// Create a peer update request
		final PeerRequest request = new PeerRequest(node, peerClass.getName());

		// Create a runnable that will send the request
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if (!isStopped()) {
					logger.debug("Sending " + request);
					publishSubscribeService.publish(request);
				}
			}

		};

		// Schedule a recurring task
		ScheduledFuture<?> worker = threadExecutor.scheduleWithFixedDelay(runnable, Measure.valueOf(0, SI.SECOND), Measure.valueOf(1, SI.SECOND));
		workers.register(node, worker);

	}

	/**
	 * Stop this instance.
	 */
	private synchronized void doStop() {

		// Stop first
		stopped.set(true);

		// Remove the listeners
		clusterService.unregister(clusterListener);
		publishSubscribeService.unsubscribe(peerSubscriber);
		publishSubscribeService.unsubscribe(peerRequestSubscriber);
		publishSubscribeService.unsubscribe(peerStoppedSubscriber);

		// Announce that we stopped
		publishSubscribeService.publish(localPeerStoppedMessage);

		// Stop all active workers
		workers.cancelAll();

		// Unregister the local serializers
		if (peerClass != null) {
			coordinationService.unregisterSerializer(peerClass);
		}

	}

	/**
	 * Check whether this instance was stopped. This method is thread-safe.
	 *
	 * @return Whether this instance was stopped <tt>true</tt> or not <tt>false</tt>.
	 */
	private boolean isStopped() {
		return stopped.get();
	}

	/**
	 * Notify all registered listeners of a recent change of the given peer.
	 *
	 * @param node The {@link Node} that is the source of the peer update.
	 * @param peer The peer object.
	 */
	private void notifyOnUpdate(final Node node, final P peer) {
		listenerHandler.notifyListeners(new Invoker<PeerListener<P>>() {
			@Override
			public void invoke(PeerListener<P> input) {
				input.onUpdate(node, peer);
			}
		});
	}

	/**
	 * Notify all registered listeners that the given peer became unknown, i.e. the node is not active anymore.
	 *
	 * @param node The given node that is not active anymore.
	 * @param peer The last known peer object.
	 */
	private void notifyOnBecomingUnknown(final Node node, final P peer) {
		listenerHandler.notifyListeners(new Invoker<PeerListener<P>>() {
			@Override
			public void invoke(PeerListener<P> input) {
				input.onBecomingUnknown(node, peer);
			}
		});
	}

	/**
	 * {@link ClusterListener} implementation.
	 *
	 */
	private class ClusterListenerImpl implements ClusterListener {

		@Override
		public void onJoin(Node node) {
			requestUpdate(node);
		}

		@Override
		public void onLeave(Node node) {
			P lastKnownStatus = peers.unknown(node);
			if (lastKnownStatus != null) {
				notifyOnBecomingUnknown(node, lastKnownStatus);
			}
		}

	}

	/**
	 * {@link Subscriber} implementation that manages peer objects across the cluster nodes.
	 *
	 */
	private class PeerSubscriber implements Subscriber<P> {

		@Override
		public void onMessage(MessageEvent<P> event) {

			Node source = event.getSource();
			P peer = event.getMessage();

			// Make sure that we are still not stopped and this is no local event, otherwise abort
			if (isStopped() || source.isLocal()) {
				return;
			}

			// Make sure the sending node is active
			if (clusterService.getActiveNodes().contains(source)) {

				// Cancel the peer update request of this instance to the sending node if there is one
				logger.debug("Peer update received from " + source + ": " + peer);
				workers.cancel(source);

				peers.known(source, peer);
				notifyOnUpdate(source, peer);

			} else {
				logger.debug("Peer update ignored from " + source
						+ " because it is not part of the active nodes: " + peer);
			}

		}

	}

	/**
	 * {@link Subscriber} implementation that manages requests from specific nodes to send the local peers.
	 *
	 */
	private class PeerRequestSubscriber implements Subscriber<PeerRequest> {

		@Override
		public void onMessage(MessageEvent<PeerRequest> event) {

			Node source = event.getSource();
			PeerRequest peerRequest = event.getMessage();

			// Make sure that we are still not stopped, this is no local event, this instance is the target and the peer class matches
			if (isStopped() || source.isLocal() || !peerRequest.getTarget().equals(localNode)
					|| !peerClass.getName().equals(peerRequest.getPeerClassName())) {
				return;
			}

			logger.debug("Peer request received from " + source + " for " + peerClass);

			// Make sure the local peer is not null
			P currentLocalPeer = peers.getLocal();
			if (currentLocalPeer != null) {
				logger.debug("Distributing local peer: " + currentLocalPeer);
				publishSubscribeService.publish(currentLocalPeer);
			} else {
				logger.debug("Ignoring peer request from " + source + " for " + peerClass + " since local peer is not ready yet");
			}

		}

	}

	/**
	 * {@link Subscriber} implementation that manages messages from nodes that signal that they stopped.
	 *
	 */
	private class PeerStoppedSubscriber implements Subscriber<PeerStopped> {

		@Override
		public void onMessage(MessageEvent<PeerStopped> event) {

			Node source = event.getSource();
			PeerStopped peerStopped = event.getMessage();

			// Make sure that we are still not stopped and this is no local event and the stopped message matches
			if (isStopped() || source.isLocal() || !peerClass.getName().equals(peerStopped.getPeerClassName())) {
				return;
			}

			logger.debug("Peer stopped message from " + source + " for " + peerClass);

			P lastKnownStatus = peers.unknown(source);
			if (lastKnownStatus != null) {
				notifyOnBecomingUnknown(source, lastKnownStatus);
			}

		}

	}

	/**
	 * Type-safe, thread-safe data container for the peers.
	 *
	 */
	private static class Peers<P> {

		/** The local {@link Node} in this instance's role of the cluster. */
		private final Node localNode;

		/** The currently known peers. */
		private final Map<Node, P> knownPeers;

		/** The currently unknown peers. */
		private final Map<Node, P> unknownPeers;

		/**
		 * Create a new data container for the peer objects.
		 *
		 * @param localNode The local {@link Node} in the role of this instance's cluster.
		 */
		public Peers(Node localNode) {
			this.localNode = localNode;
			knownPeers = new HashMap<Node, P>();
			unknownPeers = new HashMap<Node, P>();
		}

		/**
		 * Mark the given node as having the given peer.
		 *
		 * @param node The given node with a known peer.
		 * @param peer The known peer object.
		 */
		public synchronized void known(Node node, P peer) {
			knownPeers.put(node, peer);
			unknownPeers.remove(node);
		}

		/**
		 * Mark the given node as having no known peer object.
		 *
		 * @param node The node with no known peer.
		 * @return The last peer object that was associated to the node.
		 */
		public synchronized P unknown(Node node) {
			P lastKnownState = knownPeers.remove(node);
			unknownPeers.put(node, lastKnownState);
			return lastKnownState;
		}

		/**
		 * Get a collection of all known pairs of nodes with their peer objects. Note that the resulting collection has the size of the known peer nodes
		 * and is no "view" onto the container, i.e. modifications of the container aren't reflected and vice versa.
		 *
		 * @return A collection of all known peer object pairs of nodes with their peer objects. The returned collection may be modified freely.
		 */
		public synchronized Collection<Pair<Node, P>> getKnownPeers() {
			return toCollection(knownPeers);
		}

		/**
		 * Get a collection of all nodes without peer object but with their lastly known peer objects. Note that the resulting collection has
		 * the size of the unknown peer nodes and is no "view" onto the container, i.e. modifications of the container aren't reflected and vice versa.
		 *
		 * @return A collection of pairs of nodes with their lastly known peer objects. The returned collection may be modified freely.
		 */
		public synchronized Collection<Pair<Node, P>> getUnknownPeers() {
			return toCollection(unknownPeers);
		}

		/**
		 * Convert the given map to a collection of pairs of nodes with their respective peers.
		 *
		 * @param map The given map to convert.
		 * @return The collection of pairs of nodes with their respective peers.
		 */
		private static <P> Collection<Pair<Node, P>> toCollection(Map<Node, P> map) {
			Collection<Pair<Node, P>> collection = new ArrayList<Pair<Node, P>>(map.size());
			for (Map.Entry<Node, P> peer : map.entrySet()) {
				collection.add(Pair.valueOf(peer.getKey(), peer.getValue()));
			}
			return collection;
		}

		/**
		 * Get the peer object of the local node if it exists.
		 *
		 * @return The local peer object if it exists, <tt>null</tt> otherwise.
		 */
		public synchronized P getLocal() {
			return knownPeers.get(localNode);
		}

	}

	/**
	 * Thread-safe data container that associates each active node to a recurring peer update request task.
	 *
	 */
	private static class Workers {

		/** The active recurring peer update request tasks. */
		private final ConcurrentMap<Node, ScheduledFuture<?>> workers = new ConcurrentHashMap<Node, ScheduledFuture<?>>();

		/**
		 * Cancel all workers.
		 */
		public synchronized void cancelAll() {
			for (ScheduledFuture<?> worker : workers.values()) {
				worker.cancel(false);
			}
			workers.clear();
		}

		/**
		 * Cancel a worker for the given node if it exists. Otherwise do nothing.
		 *
		 * @param node The given node.
		 */
		public synchronized void cancel(Node node) {
			ScheduledFuture<?> worker = workers.remove(node);
			if (worker != null) {
				worker.cancel(false);
			}
		}

		/**
		 * Register the given worker and overwrite a worker that may be there.
		 *
		 * @param node The given node.
		 * @param worker The worker to register, overwriting an old one if necessary.
		 */
		public synchronized void register(Node node, ScheduledFuture<?> worker) {
			cancel(node);
			workers.put(node, worker);
		}

		/**
		 * Check whether a worker for the given node exists.
		 * 
		 * @param node The given node.
		 * @return <tt>true</tt> if a worker for the given node exists, <tt>false</tt> otherwise.
		 */
		public synchronized boolean isActive(Node node) {
			return workers.containsKey(node);
		}

	}

	/**
	 * Internal message to a specific node to request an update. This message is distributed to all nodes, so the receiving nodes filter it by its
	 * target attribute.
	 *
	 */
	private static class PeerRequest implements Distributable, Serializable {

		private static final long serialVersionUID = 1L;

		private final Node target;
		private final String peerClassName;

		/**
		 * Create a new <tt>PeerRequest</tt>.
		 *
		 * @param target The {@link Node} to which the request is directed.
		 * @param peerClassName The name of the peer class.
		 */
		public PeerRequest(Node target, String peerClassName) {
			this.target = target;
			this.peerClassName = peerClassName;
		}

		/**
		 * Get the target of this request.
		 *
		 * @return The target {@link Node} that this peer update request is directed to.
		 */
		public Node getTarget() {
			return target;
		}

		/**
		 * Get the peer object class name.
		 *
		 * @return The peer object class name.
		 */
		public String getPeerClassName() {
			return peerClassName;
		}

		@Override
		public String toString() {
			return ObjectToStringConverter.toString(this, Property.valueOf("target", target), Property.valueOf("peerClassName", peerClassName));
		}

	}

	/**
	 * Internal message that distributes that the local node is going to be inactive from now on.
	 *
	 */
	private static class PeerStopped implements Distributable, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The name of the peer class.
		 *
		 * @see {@link Class#getName()}
		 */
		private final String peerClassName;

		/**
		 * Create a new <tt>PeerStopped</tt>.
		 *
		 * @param peerClassName The name of the peer class.
		 */
		public PeerStopped(String peerClassName) {
			this.peerClassName = peerClassName;
		}

		/**
		 * Get the peer object class name.
		 *
		 * @return The peer object class name.
		 */
		public String getPeerClassName() {
			return peerClassName;
		}

		@Override
		public String toString() {
			return ObjectToStringConverter.toString(this, Property.valueOf("peerClassName", peerClassName));
		}

	}

}
