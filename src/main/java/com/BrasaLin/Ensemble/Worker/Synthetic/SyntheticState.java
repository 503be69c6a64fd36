/*
 * Holds no state: contexts returns null on every call, so every caller sees an empty context set.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Guard holder for SyntheticEnsembleWorker's editor: with no contexts it
 * builds the editor without arming anything.
 */
public class SyntheticState
{
	public static RefractionContext[] contexts()
	{
		return null;
	}
}
