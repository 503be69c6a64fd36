/*
 * Reports no active contexts: activeContexts always returns null, whatever has been called before.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Guard holder for SyntheticDataWorker: with no active contexts it fills
 * every trace.
 */
public class ProcessingPool
{
	public static RefractionContext[] activeContexts()
	{
		return null;
	}
}
