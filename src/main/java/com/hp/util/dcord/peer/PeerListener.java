package com.hp.util.dcord.peer;

import com.hp.util.dcord.Node;

/**
 * Listener interface for monitoring a distributed and replicated peer object of a particular type in a coordination cluster.
 *
 * @param <P> The peer type that this listener monitors.
 */
public interface PeerListener<P> {

	/**
	 * The monitored peer on the given node was updated.
	 *
	 * @param node The given node that sent the peer update.
	 * @param peer The peer object.
	 */
	void onUpdate(Node node, P peer);

	/**
	 * The monitored peer on the given node is no longer active.
	 *
	 * @param node The given node that is no longer active.
	 * @param peer The last known peer object.
	 */
	void onBecomingUnknown(Node node, P peer);

}
