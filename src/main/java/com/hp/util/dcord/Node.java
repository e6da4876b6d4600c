package com.hp.util.dcord;

import com.hp.util.ObjectToStringConverter;
import com.hp.util.Property;
import com.hp.util.ip.Host;

import java.io.Serializable;

/**
 * A node of the cluster, as seen from the local node. Two nodes are equal when they have the same
 * host, whether or not they are flagged local: a node that another node names as remote is this
 * node.
 * 
 */
public final class Node implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Host host;
	private final boolean local;

	/**
	 * Constructs a node.
	 * 
	 * @param host the host of the node.
	 * @param local whether the node is the local node.
	 * @throws NullPointerException if {@code host} is {@code null}.
	 */
	public Node(Host host, boolean local) throws NullPointerException
	{
		if (host == null) throw new NullPointerException("host cannot be null");

		this.host = host;
		this.local = local;
	}

	/**
	 * Gets the host of the node.
	 * 
	 * @return the host.
	 */
	public Host getHost()
	{
		return host;
	}

	/**
	 * Gets whether this is the local node.
	 * 
	 * @return {@code true} if this is the local node.
	 */
	public boolean isLocal()
	{
		return local;
	}

	@Override
	public int hashCode()
	{
		return host.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		return this == obj || obj instanceof Node && host.equals(((Node) obj).host);
	}

	@Override
	public String toString()
	{
		return ObjectToStringConverter.toString(this, Property.valueOf("host", host), Property.valueOf("local", local));
	}
}
