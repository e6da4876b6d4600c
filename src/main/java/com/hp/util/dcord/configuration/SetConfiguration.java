package com.hp.util.dcord.configuration;

/**
 * Configuration parameters for {@link Set set} objects to be configured through
 * {@link CoordinationService#configureSet(com.hp.util.dcord.Namespace, SetConfiguration)}.
 */
public class SetConfiguration extends ReplicableObjectConfiguration
{
    /**
     * Creates a new set configuration defining parameters for the set object underlying the
     * {@link CoordinationService#configureSet(com.hp.util.dcord.Namespace, SetConfiguration)}
     * configuration method.
     * 
     * @param replication The type of master replication for the set. May not be <code>null</code>.
     * @param asyncReplication The type of asynchronous replication for the set. May not be
     *        <code>null</code>.
     */
    public SetConfiguration(Replication replication, Replication asyncReplication)
    {
        // Both arguments are null-checked by the superclass constructor. No fields are added here,
        // so equality rests entirely on the two replication values.
        super(replication, asyncReplication);
    }
}
