package com.hp.util.dcord;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

/**
 * Bounded wait for what other threads deliver.
 */
public final class Await
{
	private Await()
	{
	}

	/**
	 * Waits up to five seconds for the condition to hold, and fails if it does not.
	 */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.nanoTime() + 5_000_000_000L;
		while (!condition.getAsBoolean() && System.nanoTime() < end)
		{
			Thread.sleep(10);
		}
		assertTrue(what, condition.getAsBoolean());
	}
}
