package com.hp.util.dcord.configuration;

/**
 * Configuration parameters for {@link Map map} objects to be configured through
 * {@link CoordinationService#configureMap(com.hp.util.dcord.Namespace, MapConfiguration)}.
 */
public class MapConfiguration extends ReplicableObjectConfiguration
{
    /**
     * Creates a new map configuration defining parameters for the map object underlying the
     * {@link CoordinationService#configureMap(com.hp.util.dcord.Namespace, MapConfiguration)}
     * configuration method.
     * 
     * @param replication The type of master replication for the map. May not be <code>null</code>.
     * @param asyncReplication The type of asynchronous replication for the map. May not be
     *        <code>null</code>.
     */
    public MapConfiguration(Replication replication, Replication asyncReplication)
    {
        // Null checks happen in the superclass constructor, which throws NullPointerException
        // before any field is set. No fields are added, so equality depends only on both
        // replication values.
        super(replication, asyncReplication);
    }
}
