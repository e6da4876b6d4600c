package com.hp.api;

/**
 * Pairs the public API of an object with its restricted API, which only the creator of the object
 * should hold (for example, to stop it).
 * 
 * @param <P> the public API type.
 * @param <R> the restricted API type.
 * 
 */
public final class Restrictable<P, R>
{
	private final P publicApi;
	private final R restrictedApi;

	private Restrictable(P publicApi, R restrictedApi)
	{
		this.publicApi = publicApi;
		this.restrictedApi = restrictedApi;
	}

	/**
	 * Creates a restrictable object.
	 * 
	 * @param <P> the public API type.
	 * @param <R> the restricted API type.
	 * @param publicApi the public API.
	 * @param restrictedApi the restricted API.
	 * @return the pair of both APIs.
	 * @throws NullPointerException if either {@code publicApi} or {@code restrictedApi} is {@code null}.
	 */
	public static <P, R> Restrictable<P, R> create(P publicApi, R restrictedApi) throws NullPointerException
	{
		if (publicApi == null) throw new NullPointerException("publicApi cannot be null");
		if (restrictedApi == null) throw new NullPointerException("restrictedApi cannot be null");

		return new Restrictable<P, R>(publicApi, restrictedApi);
	}

	/**
	 * Gets the public API.
	 * 
	 * @return the public API.
	 */
	public P getPublic()
	{
		return publicApi;
	}

	/**
	 * Gets the restricted API.
	 * 
	 * @return the restricted API.
	 */
	public R getRestricted()
	{
		return restrictedApi;
	}
}
