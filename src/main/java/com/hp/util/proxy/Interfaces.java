package com.hp.util.proxy;

/**
 * The interfaces that a proxy of a subject implements.
 * 
 * @param <T> the subject type.
 * 
 */
public final class Interfaces<T>
{
	private final Class<?>[] types;

	private Interfaces(Class<?>... types)
	{
		this.types = types;
	}

	/**
	 * Creates the interfaces of a proxy that implements one interface.
	 * 
	 * @param <T> the subject type.
	 * @param type the interface.
	 * @return the interfaces.
	 * @throws NullPointerException if {@code type} is {@code null}.
	 */
	public static <T> Interfaces<T> single(Class<T> type) throws NullPointerException
	{
		if (type == null) throw new NullPointerException("type cannot be null");

		return new Interfaces<T>(type);
	}

	Class<?>[] getTypes()
	{
		return types;
	}
}
