package com.hp.util.dcord;

/**
 * A {@link ClusterListener} is notified of any nodes leaving and joining the cluster of nodes, that is of any nodes
 * beeing deactivated (going offline) and nodes beeing activated (coming online).
 * 
 */
public interface ClusterListener
{

	/**
	 * Invoked when a node leaves the cluster.
	 * 
	 * @param node the node that left.
	 */
	void onLeave(Node node);

	/**
	 * Invoked when a node joins the cluster.
	 * 
	 * @param node the node that joined.
	 */
	void onJoin(Node node);
}
