/*
 * Supplies a state value that is always 1, so every reader of state sees a nonzero value.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

/**
 * Guard holder for LinearMoveoutWorker: with a state other than 0 the
 * zero-mean moveout is applied alone, not followed by the plain one.
 */
public class ElementHandle
{
	public static int state()
	{
		return 1;
	}
}
