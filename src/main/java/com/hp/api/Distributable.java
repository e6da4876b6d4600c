package com.hp.api;

/**
 * Marks objects that are sent across the nodes of a cluster.
 * 
 */
public interface Distributable
{
	// No members
}
