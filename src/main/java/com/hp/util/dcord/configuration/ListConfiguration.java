package com.hp.util.dcord.configuration;

/**
 * Configuration parameters for {@link List list} objects to be configured through
 * {@link CoordinationService#configureList(com.hp.util.dcord.Namespace, ListConfiguration)}.
 */
public class ListConfiguration extends ReplicableObjectConfiguration
{
    /**
     * Creates a new list configuration defining parameters for the list object underlying the
     * {@link CoordinationService#configureList(com.hp.util.dcord.Namespace, ListConfiguration)}
     * configuration method.
     * 
     * @param replication The type of master replication for the list. May not be <code>null</code>.
     * @param asyncReplication The type of asynchronous replication for the list. May not be
     *        <code>null</code>.
     */
    public ListConfiguration(Replication replication, Replication asyncReplication)
    {
        // The superclass rejects a null for either argument with a NullPointerException. This
        // class adds no state, so equality depends only on the two replication values.
        super(replication, asyncReplication);
    }
}
