/*
 * Builds an in-memory cluster from the host names given (or three defaults), wraps each joined
 * node so it can be suspended and stopped, and puts an election service and a peer monitor on each
 * node. The nodes, elections and monitors lists stay in the same order as hosts, and later steps
 * rely on that order when they drop the leader's entries together. After waiting for peers it
 * prints each node's view, stops the leader's node, prints the leaders the rest report, tries a
 * map write on a suspended node, then stops everything and shuts down the shared scheduler.
 */
package com.hp.util.dcord.example;

import com.hp.api.Restrictable;
import com.hp.api.ServiceNotAvailableException;
import com.hp.api.Stoppable;
import com.hp.api.SuspendibleStoppable;
import com.hp.util.concurrent.ThreadExecutor;
import com.hp.util.dcord.CoordinationService;
import com.hp.util.dcord.Namespace;
import com.hp.util.dcord.Node;
import com.hp.util.dcord.SuspendibleCoordinationService;
import com.hp.util.dcord.election.ElectionService;
import com.hp.util.dcord.election.ElectionStrategy;
import com.hp.util.dcord.local.LocalCluster;
import com.hp.util.dcord.peer.PeerMonitor;
import com.hp.util.dcord.peer.PubSubPeerMonitor;
import com.hp.util.ip.Host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs leader election and peer monitoring on the nodes of an in-memory cluster, one node per host
 * name given as an argument (three when none are given).
 */
public final class ClusterExample
{
	/** Keeps the suggested node, else takes the lowest host. */
	private static final ElectionStrategy STRATEGY = (candidates, suggested, active, configured) -> suggested != null
		? suggested : candidates.stream().min(Comparator.comparing(node -> node.getHost().getValue())).orElse(null);

	private ClusterExample()
	{
	}

	public static void main(String[] args) throws InterruptedException
	{
		// With no arguments the three default names are used.
		String[] names = args.length > 0 ? args : new String[] { "alpha", "beta", "gamma" };
		List<Host> hosts = new ArrayList<Host>();
		for (String name : names)
		{
			hosts.add(Host.valueOf(name));
		}
		Logger logger = LoggerFactory.getLogger(ClusterExample.class);
		// One scheduler thread is shared by the ThreadExecutor of every peer monitor.
		ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
		LocalCluster cluster = new LocalCluster(hosts.toArray(new Host[0]));

		List<Restrictable<CoordinationService, SuspendibleStoppable>> nodes = new ArrayList<>();
		List<ElectionService> elections = new ArrayList<>();
		List<Restrictable<PeerMonitor<String>, Stoppable>> monitors = new ArrayList<>();
		for (Host host : hosts)
		{
			// Every host joins the cluster before any election service or monitor is created on
			// top of it.
			nodes.add(SuspendibleCoordinationService.create(cluster.join(host)));
		}
		for (int i = 0; i < hosts.size(); i++)
		{
			// Only the public half is handed to the services; the restricted half stays in nodes
			// for suspend and stop.
			CoordinationService node = nodes.get(i).getPublic();
			elections.add(new ElectionService(node, null, Namespace.valueOf("example"), STRATEGY, null, null, logger));
			monitors.add(PubSubPeerMonitor.create(String.class, node, new ThreadExecutor(executor), logger));
			// Each monitor publishes a label for its own peer, for example "peer of alpha", since
			// Host prints its plain value.
			monitors.get(i).getPublic().updateLocalPeer("peer of " + hosts.get(i));
		}
		for (int i = 0; i < hosts.size(); i++)
		{
			// Peers started before this node's monitor arrive through its periodic update requests.
			for (int wait = 0; wait < 500 && monitors.get(i).getPublic().getKnownPeers().size() < hosts.size(); wait++)
			{
				// The wait is bounded at 500 tries of 10 ms, about five seconds, after which the
				// view is printed even if some peers are still missing.
				Thread.sleep(10);
			}
			System.out.println(hosts.get(i) + " sees leader " + elections.get(i).getLeader().getHost()
				+ " and knows peers " + monitors.get(i).getPublic().getKnownPeers());
		}

		Node leader = elections.get(0).getLeader();
		// The index is looked up by host because the lists follow the order of hosts.
		int leaderIndex = hosts.indexOf(leader.getHost());
		System.out.println("Stopping the leader's node " + leader.getHost());
		// Its election service and peer monitor leave the cluster with it.
		nodes.remove(leaderIndex).getRestricted().stop();
		// The election and monitor at the same index are dropped too, so the three lists stay
		// aligned for the loops below.
		elections.remove(leaderIndex);
		monitors.remove(leaderIndex);
		for (ElectionService election : elections)
		{
			System.out.println("New leader: " + election.getLeader().getHost());
		}

		// With a single host, stopping the leader leaves no node, so this step is skipped.
		if (!nodes.isEmpty())
		{
			Restrictable<CoordinationService, SuspendibleStoppable> node = nodes.get(0);
			// A put on a suspended node can throw ServiceNotAvailableException, which is caught
			// and printed; resume then runs whether the put succeeded or threw that exception.
			node.getRestricted().suspend();
			try
			{
				node.getPublic().getMap(Namespace.valueOf("example-map")).put("key", "value");
			}
			catch (ServiceNotAvailableException e)
			{
				System.out.println("Map put while " + node.getPublic().getClusterService().getLocalNode().getHost()
					+ " is suspended: " + e);
			}
			node.getRestricted().resume();
		}

		// Each node's election and monitor are stopped before the node they run on.
		for (int i = 0; i < nodes.size(); i++)
		{
			elections.get(i).stop();
			monitors.get(i).getRestricted().stop();
			nodes.get(i).getRestricted().stop();
		}
		// The scheduler is shut down only after every monitor using it has been stopped.
		executor.shutdown();
		System.out.println("Stopped");
	}
}
