package com.hp.util.observer;

import com.hp.util.ErrorHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * {@link ListenerHandler} that delivers every notification on one daemon thread of its own, in the
 * order {@link #notifyListeners(Invoker)} was called, never on the caller's thread. A listener that
 * throws is handed to the error handler and the other listeners are still notified.
 * 
 * @param <L> the listener type.
 * 
 */
public class SingleThreadListenerHandler<L> implements ListenerHandler<L>
{
	private final Store<L> store;
	private final ErrorHandler<L, Exception> errorHandler;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "listener-handler");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Creates a listener handler.
	 * 
	 * @param store where the listeners are kept.
	 * @param errorHandler receives the exceptions that listeners throw.
	 * @throws NullPointerException if {@code store} or {@code errorHandler} is {@code null}.
	 */
	public SingleThreadListenerHandler(Store<L> store, ErrorHandler<L, Exception> errorHandler)
		throws NullPointerException
	{
		if (store == null) throw new NullPointerException("store cannot be null");
		if (errorHandler == null) throw new NullPointerException("errorHandler cannot be null");

		this.store = store;
		this.errorHandler = errorHandler;
	}

	@Override
	public void register(L listener)
	{
		store.add(listener);
	}

	@Override
	public void unregister(L listener)
	{
		store.remove(listener);
	}

	@Override
	public void notifyListeners(final Invoker<L> invoker)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				for (L listener : store)
				{
					try
					{
						invoker.invoke(listener);
					}
					catch (Exception e)
					{
						errorHandler.handle(listener, e);
					}
				}
			}
		});
	}
}
