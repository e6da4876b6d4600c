package com.hp.util.concurrent;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.measure.Measure;
import javax.measure.quantity.Duration;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * Runs background jobs on the threads of a {@link ScheduledExecutorService} that the caller owns.
 * 
 */
public class ThreadExecutor
{
	private static final Unit<Duration> MILLISECOND = SI.MILLI(SI.SECOND);

	private final ScheduledExecutorService executor;

	/**
	 * Creates a thread executor.
	 * 
	 * @param executor the executor whose threads run the jobs.
	 * @throws NullPointerException if {@code executor} is {@code null}.
	 */
	public ThreadExecutor(ScheduledExecutorService executor) throws NullPointerException
	{
		if (executor == null) throw new NullPointerException("executor cannot be null");

		this.executor = executor;
	}

	/**
	 * Runs a job periodically, each run starting the given delay after the end of the previous one.
	 * 
	 * @param job the job.
	 * @param initialDelay the delay before the first run.
	 * @param delay the delay between the end of one run and the start of the next.
	 * @return the future that cancels the job.
	 */
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable job, Measure<Duration> initialDelay,
		Measure<Duration> delay)
	{
		return executor.scheduleWithFixedDelay(job, initialDelay.longValue(MILLISECOND),
			delay.longValue(MILLISECOND), TimeUnit.MILLISECONDS);
	}
}
