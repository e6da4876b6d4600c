/*
 * Pins the factor each Replication constant gives for a cluster size, and that QUORUM refuses a
 * size of zero.
 */
package com.hp.util.dcord.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ReplicationTest
{

	@Test
	public void factorOfEachConstant()
	{
		assertEquals(-1, Replication.DEFAULT.getFactor(5));
		assertEquals(0, Replication.NONE.getFactor(5));
		assertEquals(1, Replication.ONE.getFactor(5));
		assertEquals(2, Replication.QUORUM.getFactor(5));
		// QUORUM gives 2 for both four and five nodes; FULL gives 4 for five.
		assertEquals(2, Replication.QUORUM.getFactor(4));
		assertEquals(4, Replication.FULL.getFactor(5));
	}

	@Test
	public void quorumOfAnEmptyClusterIsRefused()
	{
		assertThrows(IllegalArgumentException.class, () -> Replication.QUORUM.getFactor(0));
	}
}
