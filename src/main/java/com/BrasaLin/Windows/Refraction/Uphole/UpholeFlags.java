/*
 * Two static methods that return the fixed value 1 on every call.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

/**
 * Guard holders of the uphole window: UpholePanel runs its whole path (station
 * pick handlers on both maps, interpolation of every uphole) with these values.
 */
public class UpholeFlags
{
	public static int branchMode()
	{
		return 1;
	}

	public static int loopMode()
	{
		return 1;
	}
}
