/*
 * Checks how Namespace builds its value from a service id, from a component id joined in front of
 * it with a hyphen, or from a class name, and which null and empty ids it refuses.
 */
package com.hp.util.dcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.junit.Test;

public class NamespaceTest
{

	@Test
	public void factories()
	{
		assertEquals("svc", Namespace.valueOf("svc").getValue());
		// Only the empty string is refused; a blank id is kept as given.
		assertEquals(" ", Namespace.valueOf(" ").getValue());
		assertEquals("comp-svc", Namespace.valueOf("svc", "comp").getValue());
		// Equality follows the value, so a joined namespace equals one built directly from the
		// same text.
		assertEquals(Namespace.valueOf("comp-svc"), Namespace.valueOf("svc", "comp"));
		// A nested class keeps its binary name with the dollar sign.
		assertEquals("java.util.Map$Entry", Namespace.forReplicatedProcess(Map.Entry.class).getValue());
	}

	@Test
	public void nullAndEmptyIdsAreRefused()
	{
		assertEquals("serviceId cannot be null",
			assertThrows(NullPointerException.class, () -> Namespace.valueOf(null)).getMessage());
		assertEquals("serviceId cannot be empty",
			assertThrows(IllegalArgumentException.class, () -> Namespace.valueOf("")).getMessage());
		// With both ids null the service id is reported, so it is checked before the component id.
		assertEquals("serviceId cannot be null",
			assertThrows(NullPointerException.class, () -> Namespace.valueOf(null, null)).getMessage());
		assertEquals("serviceId cannot be empty",
			assertThrows(IllegalArgumentException.class, () -> Namespace.valueOf("", "c")).getMessage());
		assertEquals("componentId cannot be null",
			assertThrows(NullPointerException.class, () -> Namespace.valueOf("s", null)).getMessage());
		assertEquals("componentId cannot be empty",
			assertThrows(IllegalArgumentException.class, () -> Namespace.valueOf("s", "")).getMessage());
		// Only the exception type is checked for a null class, not its message.
		assertThrows(NullPointerException.class, () -> Namespace.forReplicatedProcess(null));
	}
}
