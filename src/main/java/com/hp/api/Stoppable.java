package com.hp.api;

/**
 * An object that can be stopped, releasing what it holds.
 * 
 */
public interface Stoppable
{

	/**
	 * Stops the object.
	 */
	void stop();
}
