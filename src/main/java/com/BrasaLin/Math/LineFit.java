/*
 * Accumulates running means and centred sums one point at a time. fit() can therefore be called
 * after any number of addPoint calls, and project() uses whatever slope and intercept the last fit
 * left.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Least-squares straight line y = slope * x + intercept through a set of points,
 * and the projection of a point onto that line.
 */
public class LineFit
{
	public double	slope				= 0.0;

	public double	intercept			= 0.0;

	// results of project(): distance along the line from (0, intercept),
	// and the point in line coordinates (along, across)
	public double	distanceAlongLine	= 0.0;

	public double	localX				= 0.0;

	public double	localY				= 0.0;

	// running means and centred sums of the points
	protected long	count				= 0;

	protected double	meanX			= 0.0;

	protected double	meanY			= 0.0;

	protected double	sumXX			= 0.0;

	protected double	sumXY			= 0.0;

	public void addPoint(double x, double y)
	{
		try
		{
			count++;
			double dx = x - meanX;
			meanX += dx / count;
			meanY += (y - meanY) / count;
			// Multiplying the old deviation by the new one keeps the sums centred: points (0, 0)
			// and (2, 2) give meanX = 1 and sumXX = sumXY = 2, so slope 1 and intercept 0.
			sumXX += dx * (x - meanX);
			sumXY += dx * (y - meanY);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void fit()
	{
		try
		{
			slope = sumXY / sumXX;
			intercept = meanY - slope * meanX;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void project(double x, double y)
	{
		try
		{
			double norm = Math.sqrt(1.0 + slope * slope);
			double dy = y - intercept;
			distanceAlongLine = (x + dy * slope) / norm;
			localX = distanceAlongLine;
			// With slope 1 and intercept 0, point (1, 1) gives distanceAlongLine = 2 / sqrt(2) and
			// localY = 0, since it lies on the line.
			localY = (dy - slope * x) / norm;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
