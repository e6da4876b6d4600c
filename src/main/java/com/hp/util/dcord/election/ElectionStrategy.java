package com.hp.util.dcord.election;

import com.hp.util.dcord.Node;

import java.util.Set;

/**
 * Decides a leader for a particular cluster configuration. It is the responsibility of the client
 * to ensure the consistency of the system. They must provide identical elections strategies
 * throughout a cluster. This is true for across different configuration/lifecycle phases of a
 * cluster.
 */
public interface ElectionStrategy
{
    /**
     * Decides upon a leader. The decision shall not be influenced by activity on local, active
     * nodes since they can vary across different nodes in a cluster, causing inconsistencies.
     * Consistency across a cluster is paramount.
     * 
     * @param candidates
     *            Candidates.
     *            The candidates are constrained by a system-wide eligibility map.
     * @param suggestedNode
     *            Suggested leader. Maybe <code>null</code> if no desire is expressed in the
     *            suggestion.
     * @param activeNodes
     *            The active nodes in the local node. Nodes can change from time to time. Should not
     *            be used for elections as they can be different in different cluster nodes.
     * @param configuredNodes
     *            The configured nodes in the local node. Nodes are more stable than active nodes.
     *            Can be used for elections as they should be same in different cluster nodes.
     * 
     * @return Decided leader. May be <code>null</code>. Implementors must ensure consistency
     *         across the cluster by applying a strategy that produces a consistent cluster.
     */
    Node elect(Set<Node> candidates, Node suggestedNode, Set<Node> activeNodes, Set<Node> configuredNodes);
}
