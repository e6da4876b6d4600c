package com.hp.util.proxy;

import java.lang.reflect.Method;

/**
 * Receives the calls made on a proxy of a subject (see {@link DynamicProxy}).
 * 
 * @param <T> the subject type.
 * 
 */
public interface Proxy<T>
{

	/**
	 * Handles a call made on the proxy.
	 * 
	 * @param subject the subject behind the proxy.
	 * @param method the method called.
	 * @param args the arguments of the call, {@code null} when there are none.
	 * @return the result of the call.
	 * @throws Throwable the exception of the call.
	 */
	Object invoke(T subject, Method method, Object[] args) throws Throwable;
}
