/*
 * Holds one constant: getFlag always returns 0.
 */
package com.BrasaLin.Windows.Segy;

/**
 * Guard holder for SegyFileWidget's table models: with a flag of 0 they fill
 * every trace and label.
 */
public class SegyTraceHelper
{
	public static int getFlag()
	{
		return 0;
	}
}
