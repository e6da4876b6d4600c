package com.hp.util.dcord;

import com.hp.util.type.AbstractValueType;

/**
 * A context that defines the functional space in which something operates.
 */
public final class Namespace extends AbstractValueType<String>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so every instance comes from a factory method that applies its own checks.
	 */
	private Namespace(String value)
	{
		super(value);
	}

	/**
	 * Creates an {@link Namespace} based on a service id. The resulting
	 * namespace is not necessarily required to be configured.
	 * 
	 * @param serviceId the service id.
	 * @return the namespace corresponding to the specified service id.
	 * @throws NullPointerException if {@code serviceId} is {@code null}.
	 * @throws IllegalArgumentException if {@code serviceId} is empty.
	 * 
	 */
	public static Namespace valueOf(String serviceId) throws NullPointerException, IllegalArgumentException
	{
		// A null id fails with NullPointerException and an empty one with
		// IllegalArgumentException; whitespace-only ids are accepted.
		if (serviceId == null) throw new NullPointerException("serviceId cannot be null");
		if (serviceId.isEmpty()) throw new IllegalArgumentException("serviceId cannot be empty");

		return new Namespace(serviceId);
	}

	/**
	 * Creates an {@link Namespace} based on both a service id and a component id. The resulting namespace value is the
	 * component id and the service id joined by a dash.
	 * 
	 * @param serviceId the service id.
	 * @param componentId the component id.
	 * @return a namespace corresponding to the service and component ids specified.
	 * @throws NullPointerException if either {@code serviceId} or {@code componentId} is {@code null}.
	 * @throws IllegalArgumentException if either {@code serviceId} or {@code componentId} is empty.
	 * 
	 */
	public static Namespace valueOf(String serviceId, String componentId) throws NullPointerException,
		IllegalArgumentException
	{
		if (serviceId == null) throw new NullPointerException("serviceId cannot be null");
		if (serviceId.isEmpty()) throw new IllegalArgumentException("serviceId cannot be empty");
		if (componentId == null) throw new NullPointerException("componentId cannot be null");
		if (componentId.isEmpty()) throw new IllegalArgumentException("componentId cannot be empty");

		// The component id comes first: ("svc", "comp") gives "comp-svc". Passing the joined value
		// through valueOf repeats the checks, which always pass here because both parts are
		// non-empty.
		return valueOf(componentId + "-" + serviceId);
	}

	/**
	 * Creates an {@link Namespace} for a replicated process, based on the name of its class.
	 * 
	 * @param replicatedProcess the replicated process to retrieve the namespace for.
	 * @return the namespace corresponding to the specified replicated process.
	 * @throws NullPointerException if {@code replicatedProcess} is {@code null}.
	 * 
	 */
	public static Namespace forReplicatedProcess(Class<?> replicatedProcess) throws NullPointerException
	{
		if (replicatedProcess == null) throw new NullPointerException("replicatedProcess cannot be null");

		// Uses the binary class name, such as "a.b.Outer$Inner". It is never empty, so the
		// constructor is called without the empty check.
		return new Namespace(replicatedProcess.getName());
	}
}
