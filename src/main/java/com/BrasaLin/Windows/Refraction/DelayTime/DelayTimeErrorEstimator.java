/*
 * Runs the analyzer's pick-error pass on a gather, then sets each trace's count from the error
 * that pass left, all through one lazily made shared instance.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAnalyzer;

/**
 * The pick errors of a gather for the delay-time pick widget: the error of
 * each trace's pick against the delay-time model (DelayTimeAnalyzer), and a
 * count of 1 for each trace whose error was computed, 0 for the others.
 */
public class DelayTimeErrorEstimator
{
	protected static DelayTimeErrorEstimator instance = null;

	public static DelayTimeErrorEstimator singleton()
	{
		if (instance == null)
			instance = new DelayTimeErrorEstimator();
		return instance;
	}

	public void estimate(Ensemble ensemble)
	{
		DelayTimeAnalyzer.getInstance().computePickErrors(ensemble);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace.DelayTimePickError error = ensemble.trace(t).delayTimePickErrorData();
			// An error of exactly zero still counts as 1 and only a negative error such as -1.0
			// gives 0, so the count is set only after computePickErrors has filled the errors.
			error.count = error.error >= 0.0f ? 1 : 0;
		}
	}
}
