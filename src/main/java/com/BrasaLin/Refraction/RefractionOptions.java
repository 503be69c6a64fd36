/*
 * Always answers true, so callers of runFullSequence take the full-sequence path for every
 * ensemble.
 */
package com.BrasaLin.Refraction;

/**
 * Guard holder of the ensemble iterator (EnsembleIterator): every worker of
 * a sequence runs on each ensemble, the path its caller runs in full.
 */
public class RefractionOptions
{
	public static boolean runFullSequence()
	{
		return true;
	}
}
