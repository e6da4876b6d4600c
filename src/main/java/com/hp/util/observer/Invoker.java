package com.hp.util.observer;

/**
 * Calls a listener with one notification.
 * 
 * @param <L> the listener type.
 * 
 */
public interface Invoker<L>
{

	/**
	 * Calls the listener.
	 * 
	 * @param target the listener to notify.
	 */
	void invoke(L target);
}
