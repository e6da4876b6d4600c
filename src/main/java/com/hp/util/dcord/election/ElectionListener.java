package com.hp.util.dcord.election;

import com.hp.util.dcord.Node;

/**
 * Listener to be notified of new election results in the cluster. This listener is invoked on every
 * node in the application cluster simultaneously (at least with regard to members of the calling
 * node at the time the notifications occurs).
 */
public interface ElectionListener
{
    /**
     * Called each time a new leader has been elected. The new and old leader are passed in the
     * event.
     * 
     * @param newLeader
     *            The newly elected leader. May be <code>null</code> if there is no new leader
     *            elected. A leader is not elected when there are no sufficient eligible nodes
     *            available in the system.
     * @param oldLeader
     *            The old leader that now has been replaced. May be <code>null</code> if the new
     *            leader is the first leader.
     */
    void onElection(Node newLeader, Node oldLeader);
}
