package com.hp.util.dcord.peer;

import com.hp.util.dcord.Node;
import com.hp.util.observer.Observable;
import com.hp.util.tuple.Pair;

import java.util.Collection;

/**
 * Manages distributed peer objects in a coordination cluster.
 *
 * @param <P> The peer type that this object manages.
 */
public interface PeerMonitor<P> extends Observable<PeerListener<P>> {

	/**
	 * Update the local peer object.
	 *
	 * @param peer The peer object that is being replicated as the local peer.
	 * @see {@link #getKnownPeers()}
	 */
	void updateLocalPeer(P peer);

	/**
	 * Return a collection of the known peers (pairs of nodes with their respective peer objects).
	 *
	 * @return A collection of pairs of nodes that have known peer objects.
	 * @see {@link #updateLocalPeer(P)}
	 */
	Collection<Pair<Node, P>> getKnownPeers();

	/**
	 * Return a collection of the unknown peers (pairs of nodes with their lastly known peer objects).
	 *
	 * @return A collection of pairs of nodes without peer objects.
	 * @see {@link #updateLocalPeer(P)}
	 */
	Collection<Pair<Node, P>> getUnknownPeers();

}
