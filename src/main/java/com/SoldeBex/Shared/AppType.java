/*
 * Fixed answers: isRefraction always returns true and isVelocity always returns false.
 */
package com.SoldeBex.Shared;

/**
 * Which program these shared classes run in. This one is the refraction
 * statics program; the velocity program is built from the same classes.
 */
public class AppType
{
	public static boolean isRefraction()
	{
		return true;
	}

	public static boolean isVelocity()
	{
		return false;
	}
}
