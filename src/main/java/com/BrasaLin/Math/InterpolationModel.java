/*
 * Answers interpolate(x, y) from a hash of square cells as wide as the search radius. Every point
 * within the radius lies in the query's cell or one of its eight neighbours, so only nine cells
 * are scanned. setData and configure both rebuild the cells, because cell membership depends on
 * the data and on the radius.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interpolation of scattered (x, y, value) data: the points within a search
 * radius (at most maxPoints of the nearest) are averaged, weighted by inverse
 * squared distance or equally. No point in range gives 0.
 */
public class InterpolationModel
{
	public boolean								enabled			= false;

	protected double[]							xData			= new double[0];

	protected double[]							yData			= new double[0];

	protected double[]							vData			= new double[0];

	protected int								maxPoints		= 1;

	protected double							searchRadius	= 1.0;

	protected boolean							inverseDistance	= true;

	// points by search cell (cells as wide as the search radius)
	protected HashMap<Long, ArrayList<Integer>>	cells			= new HashMap<>();

	/**
	 * Keeps the given arrays themselves; y and v must be at least as long as x, and later edits to
	 * their contents are not re-binned.
	 */
	public void setData(double[] x, double[] y, double[] v)
	{
		try
		{
			xData = x;
			yData = y;
			vData = v;
			buildCells();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void configure(int maxPoints, double searchRadius, boolean inverseDistance)
	{
		try
		{
			this.maxPoints = maxPoints;
			this.searchRadius = searchRadius;
			this.inverseDistance = inverseDistance;
			buildCells();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected long cellKey(long column, long row)
	{
		// The row is masked to its low 32 bits so that a negative row does not spread sign bits
		// into the column half of the key.
		return (column << 32) ^ (row & 0xffffffffL);
	}

	protected void buildCells()
	{
		cells.clear();
		for(int k = 0; k < xData.length; k++)
		{
			long column = (long) Math.floor(xData[k] / searchRadius);
			long row = (long) Math.floor(yData[k] / searchRadius);
			cells.computeIfAbsent(cellKey(column, row), key -> new ArrayList<>()).add(k);
		}
	}

	public float interpolate(double x, double y)
	{
		try
		{
			if(!enabled)
			{
				return 0.0f;
			}

			long column = (long) Math.floor(x / searchRadius);
			long row = (long) Math.floor(y / searchRadius);
			double radius2 = searchRadius * searchRadius;

			ArrayList<double[]> found = new ArrayList<>();
			for(long c = column - 1; c <= column + 1; c++)
			{
				for(long r = row - 1; r <= row + 1; r++)
				{
					ArrayList<Integer> members = cells.get(cellKey(c, r));
					if(members == null)
					{
						continue;
					}
					for(int k : members)
					{
						double dx = xData[k] - x;
						double dy = yData[k] - y;
						double distance2 = dx * dx + dy * dy;
						if(distance2 <= radius2)
						{
							found.add(new double[] { distance2, vData[k] });
						}
					}
				}
			}

			if(found.size() < 1)
			{
				return 0.0f;
			}

			if(found.size() > maxPoints)
			{
				// The hits are sorted by squared distance only when there are more of them than
				// maxPoints, so the loop below takes the nearest ones.
				found.sort((p, q) -> Double.compare(p[0], q[0]));
			}

			double sum = 0.0;
			double weightSum = 0.0;
			int used = Math.min(maxPoints, found.size());
			for(int k = 0; k < used; k++)
			{
				double[] point = found.get(k);
				// A point lying on the query location returns its value directly instead of
				// receiving an infinite weight.
				if(point[0] < 1.0e-12)
				{
					return (float) point[1];
				}
				// With inverseDistance, squared distances 1 and 4 with values 10 and 20 give
				// weights 1 and 0.25, so the result is (10 + 5) / 1.25 = 12.
				double w = inverseDistance ? 1.0 / point[0] : 1.0;
				sum += w * point[1];
				weightSum += w;
			}
			return (float) (sum / weightSum);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0.0f;
	}
}
