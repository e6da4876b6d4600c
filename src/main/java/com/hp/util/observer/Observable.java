package com.hp.util.observer;

/**
 * An object whose events can be observed by listeners.
 * 
 * @param <L> the listener type.
 * 
 */
public interface Observable<L>
{

	/**
	 * Registers a listener.
	 * 
	 * @param listener the listener.
	 */
	void register(L listener);

	/**
	 * Unregisters a listener.
	 * 
	 * @param listener the listener.
	 */
	void unregister(L listener);
}
