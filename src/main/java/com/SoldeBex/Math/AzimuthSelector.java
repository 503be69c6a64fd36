/*
 * Holds one sector, set by setLimits, against which isSelected tests folded azimuths.
 */
package com.SoldeBex.Math;

/**
 * Selects traces by the direction of the line from source to receiver.
 * Azimuths are in radians; a direction and its opposite are the same line,
 * so every azimuth is folded into [0, PI) before it is tested. The sector
 * runs from the minimum to the maximum azimuth and wraps past PI when the
 * minimum is the larger. Traces inside the sector are kept when including,
 * those outside it when excluding.
 */
public class AzimuthSelector
{
	protected double minimumAzimuth = 0.0;
	protected double maximumAzimuth = Math.PI;
	protected boolean include = true;

	public void setLimits(double minimumAzimuth, double maximumAzimuth, boolean include)
	{
		this.minimumAzimuth = fold(minimumAzimuth);
		// A maximum of PI or more stays PI, because folding would turn PI into 0: limits 0 and PI
		// then keep the whole range instead of only azimuth 0.
		this.maximumAzimuth = maximumAzimuth >= Math.PI ? Math.PI : fold(maximumAzimuth);
		this.include = include;
	}

	/**
	 * Returns true if a trace with this source-to-receiver azimuth is kept.
	 */
	public boolean isSelected(double azimuth)
	{
		double a = fold(azimuth);
		boolean inside;
		// In a wrapping sector, a minimum of 2.5 and a maximum of 0.5 take a >= 2.5 or a <= 0.5.
		if (minimumAzimuth <= maximumAzimuth)
			inside = (a >= minimumAzimuth) && (a <= maximumAzimuth);
		else
			inside = (a >= minimumAzimuth) || (a <= maximumAzimuth);
		// include true keeps the inside, false the outside.
		return inside == include;
	}

	protected static double fold(double azimuth)
	{
		// % keeps the sign of the azimuth, so negatives get PI added: -0.5 becomes PI - 0.5, about
		// 2.64.
		double a = azimuth % Math.PI;
		if (a < 0.0)
			a += Math.PI;
		return a;
	}
}
