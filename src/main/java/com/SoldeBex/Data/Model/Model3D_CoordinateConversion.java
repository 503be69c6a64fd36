/*
 * Supplies flags that are always null.
 */
package com.SoldeBex.Data.Model;

/**
 * Guard holder consulted by Model2D.read; null lets the read run its whole path.
 */
public class Model3D_CoordinateConversion
{
	public static String[] getFlags()
	{
		return null;
	}
}
