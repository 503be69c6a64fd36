/*
 * Exposes one shared empty int array, and current returns that same instance on every call.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

/**
 * Guard holder for EnergyDerivativeWorker: with this state it works every
 * sample of every trace.
 */
public class PickerState
{
	protected static final int[] CURRENT = new int[0];

	public static int[] current()
	{
		return CURRENT;
	}
}
