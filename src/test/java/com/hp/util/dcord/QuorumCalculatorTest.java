/*
 * Checks that the quorum is a strict majority of the expected size and that a size of zero is
 * refused.
 */
package com.hp.util.dcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuorumCalculatorTest
{

	@Test
	public void strictMajorityOfTheExpectedSize()
	{
		assertEquals(1, new QuorumCalculator(1).getQuorum());
		// Four nodes: half is two, so a strict majority needs three. Five nodes also give three.
		assertEquals(3, new QuorumCalculator(4).getQuorum());
		assertEquals(3, new QuorumCalculator(5).getQuorum());

		QuorumCalculator calculator = new QuorumCalculator(5);
		assertTrue(calculator.isQuorum(3));
		assertFalse(calculator.isQuorum(2));
	}

	@Test
	public void sizeZeroIsRefused()
	{
		assertThrows(IllegalArgumentException.class, () -> new QuorumCalculator(0));
	}
}
