/*
 * Runs an ElectionService on each node of an in-JVM cluster of three hosts. Checks that all
 * services agree on one leader, that a leader that leaves or stops is replaced, and that a
 * throwing listener does not keep the others from being told. Also checks that an eligibility
 * authority decides the candidates, and what dumpState writes. Each service records its (new, old)
 * leader pairs in elections, which awaitLeader polls.
 */
package com.hp.util.dcord.election;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.api.Restrictable;
import com.hp.api.SuspendibleStoppable;
import com.hp.util.dcord.Await;
import com.hp.util.dcord.CoordinationService;
import com.hp.util.dcord.Namespace;
import com.hp.util.dcord.Node;
import com.hp.util.dcord.SuspendibleCoordinationService;
import com.hp.util.dcord.local.LocalCluster;
import com.hp.util.ip.Host;
import com.hp.util.tuple.Pair;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class ElectionServiceTest
{
	/** Keeps the suggested node, else takes the lowest host. */
	private static final ElectionStrategy STRATEGY = (candidates, suggested, active, configured) -> suggested != null
		? suggested : candidates.stream().min(Comparator.comparing(node -> node.getHost().getValue())).orElse(null);

	/**
	 * h1 has the lowest host value, so STRATEGY picks it whenever it is a candidate and nothing is
	 * suggested.
	 */
	private static final Host H1 = Host.valueOf("h1");
	private static final Host H2 = Host.valueOf("h2");
	private static final Host H3 = Host.valueOf("h3");

	private final LocalCluster cluster = new LocalCluster(H1, H2, H3);
	private final List<Restrictable<CoordinationService, SuspendibleStoppable>> nodes = new ArrayList<>();
	private final List<ElectionService> services = new ArrayList<>();
	private final List<EligibilityListener> eligibility = new ArrayList<>();
	private final List<Pair<Node, Node>> elections = new CopyOnWriteArrayList<>();

	/**
	 * Joins every host first, then builds one service per node. With withAuthority each service
	 * gets eligibility::add, and the tests read that list by the same index as nodes; without it
	 * null is passed.
	 */
	private void start(boolean withAuthority, Host... hosts)
	{
		for (Host host : hosts)
		{
			nodes.add(SuspendibleCoordinationService.create(cluster.join(host)));
		}
		for (Restrictable<CoordinationService, SuspendibleStoppable> node : nodes)
		{
			services.add(new ElectionService(node.getPublic(),
				(newLeader, oldLeader) -> elections.add(Pair.valueOf(newLeader, oldLeader)),
				Namespace.valueOf("election"), STRATEGY, withAuthority ? eligibility::add : null, null,
				LoggerFactory.getLogger(ElectionServiceTest.class)));
		}
	}

	/**
	 * The expected nodes have local false, so the pair matches what a node other than the leader
	 * reports. Once it is seen, every service still in services must name that leader.
	 */
	private void awaitLeader(Host leader, Host previous) throws InterruptedException
	{
		Pair<Node, Node> election = Pair.valueOf(new Node(leader, false), previous == null ? null : new Node(previous,
			false));
		Await.until("onElection" + election, () -> elections.contains(election));
		for (ElectionService service : services)
		{
			assertEquals(leader, service.getLeader().getHost());
		}
	}

	@Test
	public void nodesAgreeOnOneLeader() throws Exception
	{
		start(false, H1, H2, H3);
		awaitLeader(H1, null);
		assertTrue(services.get(0).getLeader().isLocal());
	}

	@Test
	public void leaderLeavingTheClusterIsReplaced() throws Exception
	{
		start(false, H1, H2, H3);
		nodes.get(0).getRestricted().stop();
		// The stopped node's service is dropped so awaitLeader checks only the survivors.
		services.remove(0);
		awaitLeader(H2, H1);
	}

	@Test
	public void listenerThatThrowsDoesNotStopTheOthers() throws Exception
	{
		start(false, H1, H2);
		List<Node> leaders = new CopyOnWriteArrayList<>();
		services.get(1).register((newLeader, oldLeader) -> {
			throw new IllegalStateException("listener fails");
		});
		services.get(1).register((newLeader, oldLeader) -> leaders.add(newLeader));
		services.remove(0).stop();
		// The recording listener sits on h2's service, which sees itself as local, hence Node(H2,
		// true). Seeing it shows the throwing listener did not block it.
		Await.until("h2 elected", () -> leaders.contains(new Node(H2, true)));
	}

	@Test
	public void authorityDecidesWhoIsACandidate() throws Exception
	{
		start(true, H1, H2);
		// No node has been declared eligible yet, so there is no candidate and no leader.
		assertNull(services.get(0).getLeader());
		eligibility.get(1).eligible();
		awaitLeader(H2, null);
		eligibility.get(0).eligible();
		// h1 sorts lower, yet h2 stays leader, since STRATEGY keeps a suggested node.
		assertEquals(H2, services.get(0).getLeader().getHost());
		eligibility.get(1).notEligible();
		// Once h2 withdraws, h1 is the only candidate and takes over from h2.
		awaitLeader(H1, H2);
	}

	@Test
	public void stoppedLeaderHandsOverTheLeadership() throws Exception
	{
		start(false, H1, H2, H3);
		services.remove(0).stop();
		awaitLeader(H2, H1);
	}

	@Test
	public void eligibleWhileSuspendedDoesNotThrow() throws Exception
	{
		start(true, H1, H2);
		nodes.get(0).getRestricted().suspend();
		// Declaring eligibility while suspended must not throw, and it elects nobody; after resume
		// the same call elects h1.
		eligibility.get(0).eligible();
		assertNull(services.get(1).getLeader());
		nodes.get(0).getRestricted().resume();
		eligibility.get(0).eligible();
		awaitLeader(H1, null);
	}

	@Test
	public void dumpStateWritesTheLeaderAndActiveNodes()
	{
		start(false, H1, H2);
		StringWriter state = new StringWriter();
		services.get(1).dumpState(state);
		assertTrue(state.toString(), state.toString().contains("Leader: h1"));
		// Seen from h2, h1 is listed as non-local and h2 as local.
		assertTrue(state.toString(), state.toString().contains("Active nodes: [Node[host=h1, local=false], Node[host=h2, local=true]]"));
	}
}
