package com.hp.api;

/**
 * A {@link Stoppable} that can also be suspended and resumed.
 * 
 */
public interface SuspendibleStoppable extends Stoppable
{

	/**
	 * Suspends the object: it refuses to serve until it is resumed.
	 */
	void suspend();

	/**
	 * Resumes a suspended object.
	 */
	void resume();
}
