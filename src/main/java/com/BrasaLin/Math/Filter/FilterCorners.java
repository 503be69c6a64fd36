/*
 * Holds the four corners that SignalFilter reads directly; the defaults give a 5-10-35-45 Hz
 * trapezoid, and set() stores its values unchecked, so keeping them in order is up to the caller.
 */
package com.BrasaLin.Math.Filter;

/**
 * The four corner frequencies (Hz) of a trapezoid band-pass:
 * low cut, low pass, high pass, high cut.
 */
public class FilterCorners
{
	protected float	lowCut		= 5.0f;

	protected float	lowPass		= 10.0f;

	protected float	highPass	= 35.0f;

	protected float	highCut		= 45.0f;

	public void set(float lowCut, float lowPass, float highPass, float highCut)
	{
		this.lowCut = lowCut;
		this.lowPass = lowPass;
		this.highPass = highPass;
		this.highCut = highCut;
	}
}
