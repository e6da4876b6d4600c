package com.hp.util.dcord;

/**
 * Calculates a quorum threshold and checks group sizes against it.
 * 
 */
public final class QuorumCalculator
{

	private final int quorum;

	/**
	 * Constructs the QuorumCalculator with the number of expected members. The quorum threshold
	 * is determined from the expected group size in order to avoid quorum threshold changing depending
	 * on missing nodes.
	 * 
	 * @param expectedGroupSize the group size of the nodes being part of the cluster.
	 */
	public QuorumCalculator(int expectedGroupSize)
	{
		// Zero or negative sizes are rejected, so the quorum is always at least 1.
		if (expectedGroupSize <= 0)
		{
			throw new IllegalArgumentException("groupSize must be greater than zero");
		}
		// Strict majority with integer division: 5 gives 3, 4 gives 3, 1 gives 1. The value is
		// fixed here and does not change as nodes leave.
		this.quorum = (expectedGroupSize / 2) + 1;
	}

	/**
	 * Checks whether the number of active nodes reaches the quorum.
	 * 
	 * @param actualSize the actual number of members.
	 * @return true if the actual group size is at least the quorum threshold
	 */
	public boolean isQuorum(int actualSize)
	{
		// Sizes equal to the threshold count as a quorum; 0 or negative sizes never do.
		return actualSize >= quorum;
	}

	/**
	 * Returns the quorum threshold of this calculator.
	 * 
	 * @return the quorum threshold.
	 */
	public int getQuorum()
	{
		return quorum;
	}
}
