package com.hp.util.dcord;

import java.util.concurrent.locks.Lock;

/**
 * A {@link Lock} that is shared across the nodes of the cluster.
 * 
 */
public interface DistributedLock extends Lock
{
	
	// No additional members
	
}
