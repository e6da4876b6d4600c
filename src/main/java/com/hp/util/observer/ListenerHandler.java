package com.hp.util.observer;

/**
 * Keeps listeners and notifies them.
 * 
 * @param <L> the listener type.
 * 
 */
public interface ListenerHandler<L> extends Observable<L>
{

	/**
	 * Notifies every registered listener.
	 * 
	 * @param invoker calls each listener with the notification.
	 */
	void notifyListeners(Invoker<L> invoker);
}
