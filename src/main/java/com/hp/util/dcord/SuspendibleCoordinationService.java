package com.hp.util.dcord;

import com.hp.api.Restrictable;
import com.hp.api.ServiceNotAvailableException;
import com.hp.api.Stoppable;
import com.hp.api.SuspendibleStoppable;
import com.hp.util.dcord.configuration.MapConfiguration;
import com.hp.util.proxy.DynamicProxy;
import com.hp.util.proxy.Interfaces;
import com.hp.util.proxy.Proxy;
import com.hp.util.serializer.Serializer;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decorator for {@link CoordinationService}s that prevents clients from accessing them when they are
 * suspended. Instances of this class are create throug a {@linkplain Restrictable restricted API}
 * that allows the clients to suspend, resume and stop the decorated object. The creation
 * of the decorator requires a {@link Restrictable} of a {@link CoordinationService} that implements
 * {@link Stoppable}, that must be alrady configured and ready to be used.
 * 
 */
public class SuspendibleCoordinationService implements CoordinationService
{

	/**
	 * Atomic, so suspend and resume from one thread are seen by calls on other threads without
	 * locking.
	 */
	private Restrictable<CoordinationService, Stoppable> delegate = null;
	private AtomicBoolean isSuspended = new AtomicBoolean(false);

	private PublishSubscribeService publishSubscribeProxy = null;

	/**
	 * The suspend, resume and stop controls are reachable only through the Restrictable returned
	 * by create, not through the public CoordinationService.
	 */
	private final SuspendibleStoppable restrictedApi = new SuspendibleStoppable()
	{

		@Override
		public void stop()
		{
			doStop();
		}

		@Override
		public void suspend()
		{
			doSuspend();
		}

		@Override
		public void resume()
		{
			doResume();
		}

	};

	private void doSuspend()
	{
		isSuspended.set(true);
	}

	private void doResume()
	{
		isSuspended.set(false);
	}

	private void doStop()
	{
		// Stopping is passed to the delegate's restricted side and leaves the suspended flag
		// unchanged.
		delegate.getRestricted().stop();
	}

	private SuspendibleCoordinationService(Restrictable<CoordinationService, Stoppable> delegate)
	{
		this.delegate = delegate;
		// The publish-subscribe proxy is built once here, so later calls always return the same
		// wrapped delegate service.
		this.publishSubscribeProxy = DynamicProxy.create(delegate.getPublic().getPublishSubscribeService(),
			new SuspendibleProxy<PublishSubscribeService>(), Interfaces.single(PublishSubscribeService.class));
	}

	public static Restrictable<CoordinationService, SuspendibleStoppable> create(
		Restrictable<CoordinationService, Stoppable> delegate)
	{
		SuspendibleCoordinationService suspendableStoppableCoordinationService = new SuspendibleCoordinationService(
			delegate);
		return Restrictable.create(suspendableStoppableCoordinationService,
			suspendableStoppableCoordinationService.restrictedApi);
	}

	private void checkServiceState()
	{
		if (isSuspended.get())
		{
			throw new ServiceNotAvailableException();
		}
	}

	@Override
	public <T> void registerSerializer(Serializer<T> serializer, Class<T> subject)
	{
		checkServiceState();
		delegate.getPublic().registerSerializer(serializer, subject);
	}

	@Override
	public <T> void unregisterSerializer(Class<T> subject)
	{
		// Not checked, so serializers can be unregistered while the service is suspended.
		delegate.getPublic().unregisterSerializer(subject);
	}

	@Override
	public ClusterService getClusterService()
	{
		// Returned without a proxy or a state check, so it stays usable while suspended.
		return delegate.getPublic().getClusterService();
	}

	@Override
	public PublishSubscribeService getPublishSubscribeService()
	{
		return this.publishSubscribeProxy;
	}

	@Override
	public DistributedLock getLock(Namespace namespace)
	{
		checkServiceState();
		// The state is checked when the lock is obtained and again on every lock call through the
		// proxy except unlock, so a held lock can still be released.
		return DynamicProxy.create(delegate.getPublic().getLock(namespace), new SuspendibleProxy<DistributedLock>(),
			Interfaces.single(DistributedLock.class));
	}

	@Override
	public <K, V> DistributedMap<K, V> getMap(Namespace namespace)
	{
		// Obtaining a map is not checked; calls on the returned map are checked unless their
		// method name is excluded.
		return DynamicProxy.create(delegate.getPublic().getMap(namespace), new SuspendibleProxy<DistributedMap>(),
			Interfaces.single(DistributedMap.class));
	}

	@Override
	public void configureMap(Namespace namespace, MapConfiguration configuration)
	{
		checkServiceState();
		delegate.getPublic().configureMap(namespace, configuration);
	}

	/**
	 * Checks the service state before delegating any call whose method name is not excluded.
	 */
	private class SuspendibleProxy<T> implements Proxy<T>
	{

		private Set<String> excludedMethods = new HashSet<String>();

		public SuspendibleProxy()
		{
			// Excluded by simple method name only, so every overload with one of these names skips
			// the check. This covers the read-only map calls, the calls that release resources,
			// and the Object methods equals and hashCode.
			excludedMethods.add("unregister");
			excludedMethods.add("unsubscribe");
			excludedMethods.add("unlock");
			excludedMethods.add("size");
			excludedMethods.add("isEmpty");
			excludedMethods.add("containsKey");
			excludedMethods.add("containsValue");
			excludedMethods.add("get");
			excludedMethods.add("keySet");
			excludedMethods.add("values");
			excludedMethods.add("entrySet");
			excludedMethods.add("equals");
			excludedMethods.add("hashCode");
		}

		@Override
		public Object invoke(T subject, Method method, Object[] args) throws Throwable
		{
			if (!excludedMethods.contains(method.getName()))
			{
				checkServiceState();
			}
			// Exceptions thrown by the subject come out of Method.invoke wrapped in
			// InvocationTargetException.
			return method.invoke(subject, args);
		}

	}

}
