package com.hp.util.dcord.configuration;

import com.hp.util.ObjectToStringConverter;
import com.hp.util.Property;

/**
 * Configuration parameters for replicable objects. Parameters include the type of master replication
 * and the type of asynchronous replication (see {@link Replication}). Subclasses specify the
 * actual type that is replicable.
 */
public abstract class ReplicableObjectConfiguration
{
    /**
     * Both fields are final and checked non-null in the constructor, so the getters, hashCode and
     * equals never see null.
     */
    private final Replication        replication;
    private final Replication        asyncReplication;
    
    /**
     * Creates a new replicable object configuration defining parameters for a particular object
     * underlying the
     * {@link CoordinationService#configureList(com.hp.util.dcord.Namespace, ListConfiguration)
     * list}
     * {@link CoordinationService#configureMap(com.hp.util.dcord.Namespace, MapConfiguration) map}
     * {@link CoordinationService#configureSet(com.hp.util.dcord.Namespace, SetConfiguration) set} or
     * {@link CoordinationService#configureQueue(com.hp.util.dcord.Namespace, QueueConfiguration)
     * queue}
     * configuration methods.
     * 
     * @param replication The type of master replication for the replicated object. May not be
     *        <code>null</code>.
     * @param asyncReplication The type of asynchronous replication for the replicated object. May
     *        not be <code>null</code>.
     */
    public ReplicableObjectConfiguration(Replication replication, Replication asyncReplication)
        throws NullPointerException
    {
        // replication is checked first, so when both arguments are null the exception names
        // replication.
        if (replication == null)
        {
            throw new NullPointerException("replication cannot be null");
        }
        if (asyncReplication == null)
        {
            throw new NullPointerException("asyncReplication cannot be null");
        }
        this.replication = replication;
        this.asyncReplication = asyncReplication;
    }
    
    /**
     * Returns the replication defined for the replicable object.
     * 
     * @return The replication. Never <code>null</code>.
     */
    public Replication getReplication()
    {
        return replication;
    }
    
    /**
     * Returns the asynchronous replication defined for the replicable object.
     * 
     * @return The asynchronous replication. Never <code>null</code>.
     */
    public Replication getAsyncReplication()
    {
        return asyncReplication;
    }

    @Override
    public int hashCode()
    {
        // Enum hash codes are identity based, so this value can differ between JVM runs and must
        // not be persisted or compared across nodes.
        final int prime = 31;
        int result = 1;
        result = prime * result + replication.hashCode();
        result = prime * result + asyncReplication.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // instanceof accepts any subclass, so a list and a map configuration with the same two
        // values compare equal.
        if (!(obj instanceof ReplicableObjectConfiguration))
        {
            return false;
        }
        final ReplicableObjectConfiguration other = (ReplicableObjectConfiguration) obj;
        // Reference comparison is enough because Replication is an enum with one instance per
        // constant.
        if (replication != other.replication)
        {
            return false;
        }
        if (asyncReplication != other.asyncReplication)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return ObjectToStringConverter.toString(this, Property.valueOf("replication", replication),
                Property.valueOf("asyncReplication", asyncReplication));
    }
}
