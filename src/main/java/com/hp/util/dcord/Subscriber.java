package com.hp.util.dcord;

/**
 * Represents an object that provide the ability to consume messages.
 *
 * @param <M> the message type.
 *
 */
public interface Subscriber<M>
{
	/**
	 * Invoked when a message is consumed.
	 *
	 * @param messageEvent the message that was consumed.
	 *
	 */
	void onMessage(MessageEvent<M> messageEvent);
}
