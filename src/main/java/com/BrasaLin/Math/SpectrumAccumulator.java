/*
 * Keeps raw sums of frequency and amplitude plus the frequency extent; compute() turns them into a
 * least-squares line and evaluates it at the band's ends. The sums carry over from one band to the
 * next, so reset() must be called before each new band.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Straight-line fit of spectrum amplitudes over a frequency band.
 * lowResult and highResult are the fitted amplitudes at the lowest and
 * highest frequency of the band.
 */
public class SpectrumAccumulator
{
	public double		lowResult	= 0.0;

	public double		highResult	= 0.0;

	protected int		count		= 0;

	protected double	sumX		= 0.0;

	protected double	sumY		= 0.0;

	protected double	sumXX		= 0.0;

	protected double	sumXY		= 0.0;

	protected double	minX		= Double.MAX_VALUE;

	protected double	maxX		= -Double.MAX_VALUE;

	public void reset()
	{
		count = 0;
		sumX = 0.0;
		sumY = 0.0;
		sumXX = 0.0;
		sumXY = 0.0;
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		lowResult = 0.0;
		highResult = 0.0;
	}

	public void addPoint(double frequency, float amplitude)
	{
		try
		{
			count++;
			sumX += frequency;
			sumY += amplitude;
			sumXX += frequency * frequency;
			sumXY += frequency * amplitude;
			minX = Math.min(minX, frequency);
			maxX = Math.max(maxX, frequency);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void compute()
	{
		try
		{
			if(count < 1)
			{
				lowResult = 0.0;
				highResult = 0.0;
				return;
			}

			double meanX = sumX / count;
			double meanY = sumY / count;
			// Example: (10 Hz, 2) and (20 Hz, 4) give means 15 and 3, sxx = 50 and sxy = 10, so
			// slope 0.2, lowResult = 2 and highResult = 4.
			double sxx = sumXX - count * meanX * meanX;
			double sxy = sumXY - count * meanX * meanY;
			double slope = 0.0;
			// When all frequencies are equal, sxx is zero and the line stays flat at the mean
			// amplitude.
			if(sxx > 0.0)
			{
				slope = sxy / sxx;
			}

			lowResult = meanY + slope * (minX - meanX);
			highResult = meanY + slope * (maxX - meanX);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
