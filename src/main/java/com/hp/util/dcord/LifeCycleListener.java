package com.hp.util.dcord;

/**
 * Allows callbacks for events that should trigger a node shutdown.
 * 
 */
public interface LifeCycleListener
{
	/**
	 * Invoked when an event occurs that should trigger a node shutdown.
	 */
	void onUnexpectedShutdown();
}
