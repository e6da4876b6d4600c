package com.hp.util.dcord.election;

/**
 * Listener to be notified of eligibility of the node.
 */
public interface EligibilityListener
{
    /**
     * Specifies that the node is eligible for elections.
     */
    public void eligible();
    
    /**
     * Specifies that the node is not eligible for elections.
     */
    public void notEligible();
}
