package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/**
 * Guard holders of the model time-shift workers: they run their whole path with
 * these values (isActive true, isCancelled false).
 */
public class ModelListener
{
	public static boolean isActive()
	{
		return true;
	}

	public static boolean isCancelled()
	{
		return false;
	}
}
