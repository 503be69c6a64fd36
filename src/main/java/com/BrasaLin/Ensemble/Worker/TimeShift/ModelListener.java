package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Guard holder for TimeShiftWorker2: with contexts given (none in them) the
 * worker builds and applies all of its shift tabs.
 */
public class ModelListener
{
	protected static final RefractionContext[] REFRACTIONS = new RefractionContext[0];

	public static RefractionContext[] refractions()
	{
		return REFRACTIONS;
	}
}
