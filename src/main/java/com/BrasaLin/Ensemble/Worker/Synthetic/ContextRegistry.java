/*
 * Reports no contexts: getContexts always returns null, and setContexts discards its argument, so
 * a later getContexts call still returns null.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Guard holder for SyntheticTraceWorker2: with no contexts held it builds its
 * whole editor and fills every trace; setting contexts does nothing.
 */
public class ContextRegistry
{
	public static RefractionContext[] getContexts()
	{
		return null;
	}

	public static void setContexts(RefractionContext[] contexts)
	{
	}
}
