/*
 * Gives the picking windows the project's delay-time model by asking the context's delay-time
 * counter for it on each call, so no table is kept here.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * The picking windows' hold on the project's delay-time work
 * (RefractionContext.getDelayTimeManager): its table is the project's
 * delay-time model, whose layers index the picks.
 */
public class DelayTimeManager
{
	public DelayTimeModel getTable()
	{
		return RefractionContext.getDelayTimeCounter().getModel();
	}
}
