/*
 * Wraps two nodes of an in-JVM LocalCluster in SuspendibleCoordinationService and checks the
 * suspended state. Calls that register or change shared state throw ServiceNotAvailableException,
 * while reads, unsubscribing, unregistering and unlocking still work, and after resume every call
 * goes through again. Other tests check that an exception of the wrapped map reaches the caller as
 * thrown, and that stopping the restricted side makes the node leave. JUnit builds new fields for
 * each test, so each test has its own cluster.
 */
package com.hp.util.dcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hp.api.Restrictable;
import com.hp.api.ServiceNotAvailableException;
import com.hp.api.SuspendibleStoppable;
import com.hp.util.dcord.configuration.MapConfiguration;
import com.hp.util.dcord.configuration.Replication;
import com.hp.util.dcord.local.LocalCluster;
import com.hp.util.ip.Host;
import com.hp.util.serializer.Serializer;
import com.hp.util.serializer.StandardSerializerProvider;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

import org.junit.Test;

public class SuspendibleCoordinationServiceTest
{
	private static final Namespace NAMESPACE = Namespace.valueOf("test");
	private static final Host H1 = Host.valueOf("h1");

	private final LocalCluster cluster = new LocalCluster(H1, Host.valueOf("h2"));
	/**
	 * getPublic is the service callers use; getRestricted gives the suspend, resume and stop
	 * controls.
	 */
	private final Restrictable<CoordinationService, SuspendibleStoppable> node1 = SuspendibleCoordinationService
		.create(cluster.join(H1));
	private final Restrictable<CoordinationService, SuspendibleStoppable> node2 = SuspendibleCoordinationService
		.create(cluster.join(Host.valueOf("h2")));

	@Test
	public void suspendedServiceRefusesChangesButReadsAndReleases()
	{
		CoordinationService service = node1.getPublic();
		PublishSubscribeService pubSub = service.getPublishSubscribeService();
		Serializer<String> serializer = StandardSerializerProvider.getInstance().getSerializer(String.class);
		MapConfiguration configuration = new MapConfiguration(Replication.FULL, Replication.NONE);
		EntryListener<String, String> entryListener = new EntryListenerAdapter();
		List<String> received = new CopyOnWriteArrayList<String>();
		Subscriber<String> subscriber = event -> received.add(event.getMessage());
		// The map and pubSub are taken before suspending, so the asserts below show that objects
		// handed out earlier are blocked too, not just new lookups.
		DistributedMap<String, String> map = service.getMap(NAMESPACE);
		map.put("k", "v");
		pubSub.subscribe(subscriber, String.class);

		node1.getRestricted().suspend();
		assertThrows(ServiceNotAvailableException.class, () -> service.registerSerializer(serializer, String.class));
		assertThrows(ServiceNotAvailableException.class, () -> service.configureMap(NAMESPACE, configuration));
		assertThrows(ServiceNotAvailableException.class, () -> service.getLock(NAMESPACE));
		assertThrows(ServiceNotAvailableException.class, () -> map.put("k", "w"));
		assertThrows(ServiceNotAvailableException.class, () -> map.register(entryListener));
		assertThrows(ServiceNotAvailableException.class, () -> pubSub.publish("m"));
		assertThrows(ServiceNotAvailableException.class, () -> pubSub.subscribe(subscriber, String.class));
		// Unregistering still works while suspended, as does unsubscribe below, though registering
		// throws.
		service.unregisterSerializer(String.class);
		assertEquals(2, service.getClusterService().getActiveNodes().size());
		assertEquals("v", map.get("k"));
		assertTrue(map.containsKey("k"));
		assertEquals(1, map.size());
		// The subscriber is removed here and subscribed again after resume. Publish threw while
		// suspended, so received ends up holding only the final "m".
		pubSub.unsubscribe(subscriber);

		node1.getRestricted().resume();
		service.registerSerializer(serializer, String.class);
		service.configureMap(NAMESPACE, configuration);
		service.getLock(NAMESPACE);
		map.register(entryListener);
		// put returns the earlier "v", and node2 reads "w" because both nodes share the
		// namespace's map.
		assertEquals("v", map.put("k", "w"));
		assertEquals("w", node2.getPublic().getMap(NAMESPACE).get("k"));
		pubSub.subscribe(subscriber, String.class);
		pubSub.publish("m");
		assertEquals(List.of("m"), received);
	}

	@Test
	public void lockIsHeldAcrossNodesUntilUnlockedEvenWhileSuspended() throws Exception
	{
		Lock lock = node1.getPublic().getLock(NAMESPACE);
		lock.lock();
		// The probe runs on another thread because the test thread holds the lock and could simply
		// re-enter it.
		assertFalse(tryLockOnAnotherThread(node2.getPublic().getLock(NAMESPACE)));
		node1.getRestricted().suspend();
		// Unlocking is allowed while suspended; otherwise a lock taken before suspension would
		// stay held and block node2.
		lock.unlock();
		assertTrue(tryLockOnAnotherThread(node2.getPublic().getLock(NAMESPACE)));
	}

	/**
	 * Tries the lock on a common-pool thread and releases it at once when taken, so the probe
	 * leaves the lock as it found it; get waits for the answer.
	 */
	private static boolean tryLockOnAnotherThread(Lock lock) throws Exception
	{
		return CompletableFuture.supplyAsync(() -> {
			boolean locked = lock.tryLock();
			if (locked) lock.unlock();
			return locked;
		}).get();
	}

	@Test
	public void exceptionOfTheWrappedMapReachesTheCallerUnwrapped()
	{
		DistributedMap<String, String> map = node1.getPublic().getMap(NAMESPACE);
		// The message comes from the wrapped map's own null check, so the wrapper passes the
		// NullPointerException on unchanged.
		assertEquals("key cannot be null", assertThrows(NullPointerException.class, () -> map.put(null, "v")).getMessage());
	}

	@Test
	public void stopMakesTheNodeLeave()
	{
		List<Node> left = new CopyOnWriteArrayList<Node>();
		node2.getPublic().getClusterService().register(new ClusterListener()
		{
			@Override
			public void onLeave(Node node)
			{
				left.add(node);
			}

			@Override
			public void onJoin(Node node)
			{
			}
		});
		node1.getRestricted().stop();
		// node2 sees h1 leave as a non-local node, and only node2 itself remains active.
		assertEquals(List.of(new Node(H1, false)), left);
		assertEquals(1, node2.getPublic().getClusterService().getActiveNodes().size());
	}

	private static final class EntryListenerAdapter implements EntryListener<String, String>
	{
		@Override
		public void added(EntryEvent<String, String> entry)
		{
		}

		@Override
		public void updated(EntryEvent<String, String> entry)
		{
		}

		@Override
		public void removed(EntryEvent<String, String> entry)
		{
		}
	}
}
