package com.hp.util.dcord.configuration;

/**
 * Configuration parameters for {@link Queue queue} objects to be configured through
 * {@link CoordinationService#configureQueue(com.hp.util.dcord.Namespace, QueueConfiguration)}.
 */
public class QueueConfiguration extends ReplicableObjectConfiguration
{
    /**
     * Creates a new queue configuration defining parameters for the queue object underlying the
     * {@link CoordinationService#configureQueue(com.hp.util.dcord.Namespace, QueueConfiguration)}
     * configuration method.
     * 
     * @param replication The type of master replication for the queue. May not be <code>null</code>.
     * @param asyncReplication The type of asynchronous replication for the queue. May not be
     *        <code>null</code>.
     */
    public QueueConfiguration(Replication replication, Replication asyncReplication)
    {
        // The superclass rejects a null for either argument. This class adds no state, so two
        // queue configurations are equal whenever both replication values match.
        super(replication, asyncReplication);
    }
}
