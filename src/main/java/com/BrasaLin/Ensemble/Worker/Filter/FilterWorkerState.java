/*
 * isStopped always returns false, so a caller polling it never sees a stop request.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

/**
 * Guard holder for BandPassFilterWorker: no stop is requested, so every trace
 * is filtered.
 */
public class FilterWorkerState
{
	public static boolean isStopped()
	{
		return false;
	}
}
