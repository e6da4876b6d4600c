package com.hp.util.observer;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * {@link Store} that holds its listeners by strong reference. Iterating it sees the listeners as
 * they were when the iteration began.
 * 
 * @param <L> the listener type.
 * 
 */
public class StrongReferenceListenerStore<L> implements Store<L>
{
	private final Set<L> listeners = new CopyOnWriteArraySet<L>();

	@Override
	public void add(L listener)
	{
		listeners.add(listener);
	}

	@Override
	public void remove(L listener)
	{
		listeners.remove(listener);
	}

	@Override
	public Iterator<L> iterator()
	{
		return listeners.iterator();
	}
}
