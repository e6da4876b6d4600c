package com.hp.util.dcord;

import com.hp.util.ObjectToStringConverter;
import com.hp.util.Property;

/**
 * A {@link MessageEvent} represents a message that was sent between nodes.
 * 
 * @param <M> The message type
 * 
 */
public final class MessageEvent<M>
{
	private final M message;
	private final Node source;

	public MessageEvent(M message, Node source)
	{
		// Source is checked before message, so if both are null the source message is the one
		// reported. After construction neither getter returns null.
		if (source == null) throw new NullPointerException("source cannot be null");
		if (message == null) throw new NullPointerException("message cannot be null");

		this.message = message;
		this.source = source;
	}

	/**
	 * Gets the source node that published the message, which may be the local node.
	 * 
	 * @return the source node.
	 */
	public Node getSource()
	{
		return source;
	}

	/**
	 * Gets the actual message of the event.
	 * 
	 * @return the message.
	 */
	public M getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		return ObjectToStringConverter.toString(this, Property.valueOf("message", message), Property.valueOf("source",
			source));
	}
}
