/*
 * Keeps every point so solve() can run again over all of them. solve centres the coordinates on
 * their means, solves the 2x2 normal equations for a and b by Cramer's rule, then sets c so the
 * plane passes through the means.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Least-squares plane z = a * x + b * y + c through a set of points
 * (exact for three points).
 */
public class PlaneFit
{
	public double					a		= 0.0;

	public double					b		= 0.0;

	public double					c		= 0.0;

	protected ArrayList<double[]>	points	= new ArrayList<>();

	public void addPoint(double x, double y, double z)
	{
		try
		{
			points.add(new double[] { x, y, z });
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void solve()
	{
		try
		{
			int n = points.size();
			double meanX = 0.0;
			double meanY = 0.0;
			double meanZ = 0.0;
			for(double[] p : points)
			{
				meanX += p[0];
				meanY += p[1];
				meanZ += p[2];
			}
			meanX /= n;
			meanY /= n;
			meanZ /= n;

			double sxx = 0.0;
			double sxy = 0.0;
			double syy = 0.0;
			double sxz = 0.0;
			double syz = 0.0;
			for(double[] p : points)
			{
				double dx = p[0] - meanX;
				double dy = p[1] - meanY;
				double dz = p[2] - meanZ;
				sxx += dx * dx;
				sxy += dx * dy;
				syy += dy * dy;
				sxz += dx * dz;
				syz += dy * dz;
			}

			double determinant = sxx * syy - sxy * sxy;
			// Example: (0,0,1), (1,0,3) and (0,1,2) give sxx = syy = 2/3, sxy = -1/3, sxz = 1, syz
			// = 0 and determinant 1/3, so a = 2, b = 1 and c = 2 - 2/3 - 1/3 = 1.
			a = (sxz * syy - syz * sxy) / determinant;
			b = (syz * sxx - sxz * sxy) / determinant;
			c = meanZ - a * meanX - b * meanY;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
