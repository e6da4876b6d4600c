/*
 * Checks the null checks of the replicable object configurations, and that equals and hashCode
 * depend on the two replication values, not on the subclass. Also checks the toString format.
 */
package com.hp.util.dcord.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ReplicableObjectConfigurationTest
{

	@Test
	public void nullReplicationsAreRefusedReplicationFirst()
	{
		// With both arguments null the message names replication, so replication is checked before
		// asyncReplication.
		assertEquals("replication cannot be null",
			assertThrows(NullPointerException.class, () -> new MapConfiguration(null, null)).getMessage());
		assertEquals("asyncReplication cannot be null",
			assertThrows(NullPointerException.class, () -> new ListConfiguration(Replication.ONE, null)).getMessage());
	}

	@Test
	public void equalityAcrossSubclasses()
	{
		ReplicableObjectConfiguration map = new MapConfiguration(Replication.FULL, Replication.NONE);
		ReplicableObjectConfiguration list = new ListConfiguration(Replication.FULL, Replication.NONE);
		assertEquals(map, list);
		assertEquals(map.hashCode(), list.hashCode());
		assertEquals(map, new SetConfiguration(Replication.FULL, Replication.NONE));
		// The same replication with a different asyncReplication is enough to make them unequal.
		assertNotEquals(map, new QueueConfiguration(Replication.FULL, Replication.ONE));
		assertNotEquals(map, new MapConfiguration(Replication.QUORUM, Replication.NONE));
	}

	@Test
	public void text()
	{
		assertEquals("MapConfiguration[replication=FULL, asyncReplication=NONE]",
			new MapConfiguration(Replication.FULL, Replication.NONE).toString());
	}
}
