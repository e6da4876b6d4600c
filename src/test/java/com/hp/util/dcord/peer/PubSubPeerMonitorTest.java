/*
 * Tests PubSubPeerMonitor on nodes of an in-JVM cluster. A peer set with updateLocalPeer on one
 * node reaches the listeners and getKnownPeers of another, and a monitor created later still
 * learns an earlier peer. A stopped monitor or a leaving node turns its peer unknown, and a type
 * that is not Serializable travels through a serializer handed to create. Monitors work on a
 * two-thread scheduled pool, so events arrive asynchronously and the tests poll with Await.until.
 */
package com.hp.util.dcord.peer;

import static org.junit.Assert.assertEquals;

import com.hp.api.Restrictable;
import com.hp.api.Stoppable;
import com.hp.api.SuspendibleStoppable;
import com.hp.util.concurrent.ThreadExecutor;
import com.hp.util.dcord.Await;
import com.hp.util.dcord.CoordinationService;
import com.hp.util.dcord.Node;
import com.hp.util.dcord.SuspendibleCoordinationService;
import com.hp.util.dcord.local.LocalCluster;
import com.hp.util.ip.Host;
import com.hp.util.serializer.Serializer;
import com.hp.util.tuple.Pair;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class PubSubPeerMonitorTest
{
	private static final Host H1 = Host.valueOf("h1");
	private static final Host H2 = Host.valueOf("h2");
	private static final Host H3 = Host.valueOf("h3");
	private static final Node N1 = new Node(H1, false);

	private final LocalCluster cluster = new LocalCluster(H1, H2, H3);
	/**
	 * Shared by every monitor of a test; shutdownNow after each test stops any threads the test
	 * left running.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
	private final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * Events are recorded as text such as "update h1 p1", which awaitEvent polls for.
	 */
	private final PeerListener<String> listener = new PeerListener<String>()
	{
		@Override
		public void onUpdate(Node node, String peer)
		{
			events.add("update " + node.getHost() + " " + peer);
		}

		@Override
		public void onBecomingUnknown(Node node, String peer)
		{
			events.add("unknown " + node.getHost() + " " + peer);
		}
	};

	@After
	public void stopExecutor()
	{
		executor.shutdownNow();
	}

	private Restrictable<CoordinationService, SuspendibleStoppable> join(Host host)
	{
		return SuspendibleCoordinationService.create(cluster.join(host));
	}

	/**
	 * Uses the create overload without a serializer, with String as the peer type.
	 */
	private Restrictable<PeerMonitor<String>, Stoppable> monitor(Restrictable<CoordinationService, SuspendibleStoppable> node)
	{
		return PubSubPeerMonitor.create(String.class, node.getPublic(), new ThreadExecutor(executor),
			LoggerFactory.getLogger(PubSubPeerMonitorTest.class));
	}

	private void awaitEvent(String event) throws InterruptedException
	{
		Await.until(event, () -> events.contains(event));
	}

	@Test
	public void updatedPeerReachesTheOtherNode() throws Exception
	{
		PeerMonitor<String> monitor1 = monitor(join(H1)).getPublic();
		PeerMonitor<String> monitor2 = monitor(join(H2)).getPublic();
		monitor2.register(listener);
		monitor1.updateLocalPeer("p1");
		awaitEvent("update h1 p1");
		// monitor2 sees h1 as a remote node, so the expected pair uses N1 with local false.
		assertEquals(List.of(Pair.valueOf(N1, "p1")), monitor2.getKnownPeers());
	}

	@Test
	public void lateMonitorGetsThePeerThroughTheUpdateRequest() throws Exception
	{
		Restrictable<CoordinationService, SuspendibleStoppable> node2 = join(H2);
		monitor(join(H1)).getPublic().updateLocalPeer("p1");
		// monitor2 is created after p1 was sent, so p1 has to reach it after its start rather than
		// through that earlier update.
		PeerMonitor<String> monitor2 = monitor(node2).getPublic();
		Await.until("p1 known", () -> monitor2.getKnownPeers().contains(Pair.valueOf(N1, "p1")));
	}

	@Test
	public void stoppedMonitorAndLeavingNodeBecomeUnknown() throws Exception
	{
		// node3 is kept so the whole node can be stopped later, while for h1 only the monitor is
		// stopped.
		Restrictable<CoordinationService, SuspendibleStoppable> node3 = join(H3);
		Restrictable<PeerMonitor<String>, Stoppable> monitor1 = monitor(join(H1));
		PeerMonitor<String> monitor2 = monitor(join(H2)).getPublic();
		monitor2.register(listener);
		monitor1.getPublic().updateLocalPeer("p1");
		monitor(node3).getPublic().updateLocalPeer("p3");
		awaitEvent("update h1 p1");
		awaitEvent("update h3 p3");

		monitor1.getRestricted().stop();
		awaitEvent("unknown h1 p1");
		// Stopping node3 makes h3 leave the cluster, which also turns p3 unknown.
		node3.getRestricted().stop();
		awaitEvent("unknown h3 p3");
		assertEquals(List.of(), monitor2.getKnownPeers());
		// Two unknown entries still carry a peer value rather than null.
		assertEquals(2, monitor2.getUnknownPeers().stream().filter(pair -> pair.getSecond() != null).count());
	}

	/** Not Serializable: it travels through the serializer handed to the monitor. */
	private static final class Status
	{
		/**
		 * The only state, written and read as UTF-8 bytes by the serializer below.
		 */
		private final String text;

		Status(String text)
		{
			this.text = text;
		}
	}

	@Test
	public void peerTravelsThroughTheGivenSerializer() throws Exception
	{
		Serializer<Status> serializer = new Serializer<Status>()
		{
			@Override
			public byte[] serialize(Status subject)
			{
				return subject.text.getBytes(StandardCharsets.UTF_8);
			}

			@Override
			public Status deserialize(byte[] serialization)
			{
				return new Status(new String(serialization, StandardCharsets.UTF_8));
			}
		};
		// This create overload takes the serializer that both monitors use for Status.
		PeerMonitor<Status> monitor1 = PubSubPeerMonitor.create(Status.class, serializer, join(H1).getPublic(),
			new ThreadExecutor(executor), LoggerFactory.getLogger(PubSubPeerMonitorTest.class)).getPublic();
		PeerMonitor<Status> monitor2 = PubSubPeerMonitor.create(Status.class, serializer, join(H2).getPublic(),
			new ThreadExecutor(executor), LoggerFactory.getLogger(PubSubPeerMonitorTest.class)).getPublic();
		monitor1.updateLocalPeer(new Status("up"));
		Await.until("status known", () -> monitor2.getKnownPeers().size() == 1);
		// The text read on h2 is the one written on h1.
		assertEquals("up", monitor2.getKnownPeers().iterator().next().getSecond().text);
	}
}
