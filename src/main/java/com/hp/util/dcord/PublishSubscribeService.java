package com.hp.util.dcord;

/**
 * Specifies the possibility to publish and subscribe to the cluster of nodes.
 * 
 */
public interface PublishSubscribeService
{
	/**
	 * Subscribe to messages from other nodes in the cluster (including the local node) of the given message class.
	 * 
	 * @param <M> The type of the message to subscribe for.
	 * @param subscriber the subscriber.
	 * @param messageClass The class of the message to subscribe for.
	 * 
	 */
	<M> void subscribe(Subscriber<M> subscriber, Class<M> messageClass);

	/**
	 * Unsubscribe the specified subscriber from receiving further messages.
	 * 
	 * @param subscriber the subscriber to unsubscribe from future messages.
	 * 
	 */
	void unsubscribe(Subscriber<?> subscriber);

	/**
	 * Publishes the specified message using the publication semantics given by the dcord implementation.
	 * 
	 * @param message the message to publish.
	 * 
	 */
	<M> void publish(M message);

	/**
	 * Publishes the specified message as the given message class using the publication semantics given by the dcord
	 * service used.
	 * 
	 * @param message the message to publish.
	 * @param messageClass the message class.
	 * 
	 */
	<M> void publish(M message, Class<? super M> messageClass);

	/**
	 * Enables global message order consistency.
	 * 
	 * @param messageClass The message class that shall be ordered.
	 * @throws UnsupportedOperationException If the method is not supported.
	 * 
	 */
	void enableGlobalOrdering(Class<?> messageClass) throws UnsupportedOperationException;

	/**
	 * Disables global message order consistency.
	 * 
	 * @param messageClass The message class to be deregistered.
	 * @throws UnsupportedOperationException If the method is not supported.
	 * 
	 */
	void disableGlobalOrdering(Class<?> messageClass) throws UnsupportedOperationException;

}
