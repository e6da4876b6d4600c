package com.hp.util.ip;

import com.hp.util.type.AbstractValueType;

/**
 * The address of a host.
 * 
 */
public final class Host extends AbstractValueType<String>
{
	private static final long serialVersionUID = 1L;

	private Host(String value)
	{
		super(value);
	}

	/**
	 * Creates a host from its address.
	 * 
	 * @param address the address (a name or an IP address).
	 * @return the host.
	 * @throws NullPointerException if {@code address} is {@code null}.
	 * @throws IllegalArgumentException if {@code address} is empty.
	 */
	public static Host valueOf(String address) throws NullPointerException, IllegalArgumentException
	{
		if (address == null) throw new NullPointerException("address cannot be null");
		if (address.isEmpty()) throw new IllegalArgumentException("address cannot be empty");

		return new Host(address);
	}
}
