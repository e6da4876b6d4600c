package com.hp.util.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates proxies that hand every call to a {@link Proxy}.
 * 
 */
public final class DynamicProxy
{

	private DynamicProxy()
	{
	}

	/**
	 * Creates a proxy of a subject. Every call on it goes to {@code proxy}; an exception that the
	 * subject throws from a reflective call reaches the caller unwrapped.
	 * 
	 * @param <T> the subject type.
	 * @param subject the subject.
	 * @param proxy receives the calls.
	 * @param interfaces the interfaces the proxy implements.
	 * @return the proxy.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T create(final T subject, final Proxy<T> proxy, Interfaces<T> interfaces)
	{
		Class<?>[] types = interfaces.getTypes();
		return (T) java.lang.reflect.Proxy.newProxyInstance(types[0].getClassLoader(), types, new InvocationHandler()
		{
			@Override
			public Object invoke(Object target, Method method, Object[] args) throws Throwable
			{
				try
				{
					return proxy.invoke(subject, method, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}
			}
		});
	}
}
