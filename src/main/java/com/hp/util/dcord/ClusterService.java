package com.hp.util.dcord;

import com.hp.util.observer.Observable;

import java.util.Set;

/**
 * Must be an active member of the cluster to be able to access it's API.
 * 
 */
public interface ClusterService extends Observable<ClusterListener>
{

	/**
	 * Gets the local node.
	 * 
	 * @return the local node.
	 * 
	 */
	Node getLocalNode();

	/**
	 * Gets all the configured nodes in the cluster.
	 * 
	 * @return a set containing the configured nodes in the cluster.
	 * 
	 */
	Set<Node> getConfiguredNodes();

	/**
	 * Gets all the active nodes which are currently online in the cluster.
	 * 
	 * @return a set of the active nodes in the cluster.
	 * 
	 */
	Set<Node> getActiveNodes();

}
