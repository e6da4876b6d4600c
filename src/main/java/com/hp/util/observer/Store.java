package com.hp.util.observer;

/**
 * Where a {@link ListenerHandler} keeps its listeners.
 * 
 * @param <L> the listener type.
 * 
 */
public interface Store<L> extends Iterable<L>
{

	/**
	 * Adds a listener.
	 * 
	 * @param listener the listener.
	 */
	void add(L listener);

	/**
	 * Removes a listener.
	 * 
	 * @param listener the listener.
	 */
	void remove(L listener);
}
