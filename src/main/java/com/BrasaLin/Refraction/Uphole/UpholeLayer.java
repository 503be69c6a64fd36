/*
 * A plain mutable record whose three fields start at 0.0.
 */
package com.BrasaLin.Refraction.Uphole;

/**
 * An uphole station: its position and the value measured there.
 */
public class UpholeLayer
{
	public double x;
	public double y;
	public double value;
}
