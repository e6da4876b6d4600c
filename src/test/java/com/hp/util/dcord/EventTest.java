/*
 * Checks the order and messages of the null-argument checks of EntryEvent and MessageEvent, and
 * the text each event prints.
 */
package com.hp.util.dcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.hp.util.ip.Host;

import org.junit.Test;

public class EventTest
{
	private static final Namespace NAMESPACE = Namespace.valueOf("ns");
	private static final Node NODE = new Node(Host.valueOf("h1"), true);

	@Test
	public void entryEventNeedsNamespaceThenKey()
	{
		// Namespace and key are both null here, so the namespace message shows that namespace is
		// checked first.
		assertEquals("namespace cannot be null", assertThrows(NullPointerException.class,
			() -> new EntryEvent<String, String>(null, "v", null, null, NODE)).getMessage());
		assertEquals("key cannot be null", assertThrows(NullPointerException.class,
			() -> new EntryEvent<String, String>(null, "v", null, NAMESPACE, NODE)).getMessage());
	}

	@Test
	public void entryEventText()
	{
		// A null source is accepted and printed as null, unlike a null namespace or key.
		assertEquals("EntryEvent[key=k, value=v, oldValue=null, namespace=ns, source=null]",
			new EntryEvent<String, String>("k", "v", null, NAMESPACE, null).toString());
	}

	@Test
	public void messageEventNeedsSourceThenMessage()
	{
		// Source and message are both null, so the source message shows that source is checked
		// before message.
		assertEquals("source cannot be null",
			assertThrows(NullPointerException.class, () -> new MessageEvent<String>(null, null)).getMessage());
		assertEquals("message cannot be null",
			assertThrows(NullPointerException.class, () -> new MessageEvent<String>(null, NODE)).getMessage());
	}

	@Test
	public void messageEventText()
	{
		// The source prints through Node's own text, nesting its host and local flag.
		assertEquals("MessageEvent[message=m, source=Node[host=h1, local=true]]",
			new MessageEvent<String>("m", NODE).toString());
	}
}
