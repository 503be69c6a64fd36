/*
 * Wraps one velocity so that callers can apply a linear moveout to an ensemble through
 * Tools_Ensemble without handling the velocity themselves.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * The project's moveout trend: first breaks travel out from the shot at the
 * typical velocity of the picks, so that applying it is a linear moveout at
 * that velocity (MoveoutTrendWorker, TrendMoveoutWorker).
 */
public class MoveoutTrend
{
	/**
	 * Set once by the constructor and never changed, so a trend keeps the velocity it was made
	 * with.
	 */
	protected double velocity;

	public MoveoutTrend(double velocity)
	{
		this.velocity = velocity;
	}

	/* shifts each trace up by its offset over the trend's velocity; with secondary its supplemental series too. False without offsets */
	public boolean apply(Ensemble ensemble, boolean secondary)
	{
		return Tools_Ensemble.applyLinearMoveout(ensemble, velocity, secondary);
	}
}
