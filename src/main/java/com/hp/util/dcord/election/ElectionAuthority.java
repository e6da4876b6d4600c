package com.hp.util.dcord.election;

/**
 * Determines the eligibility of a node for an election.
 */
public interface ElectionAuthority
{
    /**
     * The registered listener will be called when node becomes eligible/ineligible for an election.
     * Eligibility may change from time to time. A newly eligible node may trigger an election
     * process.
     * 
     * @param elgibilityListener
     *            Listener to be called when eligibility changes occur
     */
    void setEligibilityListener(EligibilityListener elgibilityListener);
}
