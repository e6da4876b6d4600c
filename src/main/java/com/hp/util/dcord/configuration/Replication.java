package com.hp.util.dcord.configuration;

import com.hp.util.dcord.QuorumCalculator;

/**
 * Replication types that can be configured for replicable objects through the configuration methods
 * in the coordination service. Configurations apply to both master replication and asynchronous
 * replication configurations.
 * <p>
 * Since the number of nodes in an application cluster is dynamic, it may change from time to time.
 * The replication type is dynamically evaluated with respect to the size of the cluster at the time
 * of replication.
 */
public enum Replication
{
    /** Uses cluster configured default. */
    DEFAULT
    {
        @Override
        public int getFactor(int clusterSize)
        {
            // -1 is not a replica count. It marks that the cluster default applies and must not be
            // used as a number of replicas.
            return -1;
        }
    },
    /** No replication */
    NONE
    {
        @Override
        public int getFactor(int clusterSize)
        {
            return 0;
        }
    },
    ONE
    {
        @Override
        public int getFactor(int clusterSize)
        {
            return 1;
        }
    },
    QUORUM
    {
        @Override
        public int getFactor(int clusterSize)
        {
            QuorumCalculator calculator = new QuorumCalculator(clusterSize);
            // Subtracts one because the factor excludes the master, which is itself one member of
            // the quorum.
            return calculator.getQuorum() - 1;
        }
    },
    FULL
    {
        @Override
        public int getFactor(int clusterSize)
        {
            // Every node but the master holds a copy: a cluster of 5 gives a factor of 4.
            return clusterSize - 1;
        }
    };
    
    /**
     * Determines the replication factor for the replication strategy. Factor is equivalent to the
     * number of replicas.
     * 
     * @param clusterSize
     *            The number of servers in the application cluster. Must be positive.
     * @return The replication factor. This is equivalent to the number of replicas (i.e. the number
     *         of members in a replica group excluding the master).
     */
    public abstract int getFactor(int clusterSize);
}
