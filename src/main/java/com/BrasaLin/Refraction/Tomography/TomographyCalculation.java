/*
 * Computes one first-arrival time through a 2D grid of slowness nodes with a Dijkstra
 * shortest-path search. setSection must fill the grid, and setShotZ set the shot elevation, before
 * compute runs. compute searches from column 0 at the shot's row to the last column at the
 * receiver's row. It then adds the vertical legs and the delay and writes the result into value. A
 * compute that throws is reported to ExceptionMonitor and leaves value as it was.
 */
package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * The first-arrival time from a shot to a receiver through a vertical section of
 * a tomography model (filled by TomographyModel.prepare): a grid of nodes, one
 * column about every cell along the line from the shot (first column) to the
 * receiver (last column), one row at the centre of each layer of cells.
 *
 * compute finds the shortest time over all paths from node to node (each step
 * to one of the 16 nearest directions, at the mean slowness of its two ends and
 * of the two nodes beside its midpoint),
 * from the node nearest the shot to the node nearest the receiver, adding the
 * vertical legs between each station and its node. value is that time in ms.
 */
public class TomographyCalculation
{
	/* the steps from a node to its neighbours: every (column, row) step of at most two with no common factor */
	protected static final int[][] STEPS = {
		{ 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 },
		{ 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 },
		{ 2, 1 }, { 2, -1 }, { -2, 1 }, { -2, -1 },
		{ 1, 2 }, { 1, -2 }, { -1, 2 }, { -1, -2 } };

	/**
	 * Node counts. Columns run from the shot (0) to the receiver (columns - 1) and rows run
	 * downwards from top; spacings are in m.
	 */
	protected int columns, rows;
	protected double columnSpacing, rowSpacing, top;
	/* slowness (s/m) of node (column, row) at column * rows + row */
	protected float[] slowness = new float[0];
	protected double shotZ;

	/* the time of the last compute, in ms */
	public double value;

	protected TomographyCalculation()
	{
	}

	protected void setSection(int columns, int rows, double columnSpacing, double rowSpacing, double top, float[] slowness)
	{
		this.columns = columns;
		this.rows = rows;
		this.columnSpacing = columnSpacing;
		this.rowSpacing = rowSpacing;
		this.top = top;
		this.slowness = slowness;
	}

	/* the shot's elevation */
	public void setShotZ(float z)
	{
		shotZ = z;
	}

	protected int rowOf(double z)
	{
		// Elevations above top fall into row 0, and those below the section fall into the last
		// row.
		int row = (int) Math.floor((top - z) / rowSpacing);
		return Math.max(0, Math.min(rows - 1, row));
	}

	protected double elevationOf(int row)
	{
		return top - (row + 0.5) * rowSpacing;
	}

	/* the first-arrival time at the receiver of that elevation, plus delay (ms), into value */
	public void compute(double receiverZ, float delay)
	{
		try
		{
			int shotRow = rowOf(shotZ);
			int source = shotRow;
			int receiverRow = rowOf(receiverZ);
			int target = (columns - 1) * rows + receiverRow;

			double[] times = new double[columns * rows];
			Arrays.fill(times, Double.MAX_VALUE);
			times[source] = 0.0;
			PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
			queue.add(new double[] { 0.0, source });
			while (!queue.isEmpty())
			{
				double[] next = queue.poll();
				int node = (int) next[1];
				// Skips queue entries left over from before a node's time was lowered, so each
				// node is expanded only once, at its final time.
				if (next[0] > times[node])
					continue;
				// A node's time is final when it is polled, so the search stops at the target
				// instead of settling the whole grid.
				if (node == target)
					break;
				int column = node / rows;
				int row = node % rows;
				for (int[] step : STEPS)
				{
					int c = column + step[0];
					int r = row + step[1];
					if (c < 0 || c >= columns || r < 0 || r >= rows)
						continue;
					int neighbour = c * rows + r;
					double length = Math.hypot(step[0] * columnSpacing, step[1] * rowSpacing);
					// the step's mean slowness: its ends a quarter each, the two nodes beside its midpoint a quarter each
					int c1 = column + (int) Math.floor(0.5 * step[0]), c2 = column + (int) Math.ceil(0.5 * step[0]);
					// Example: step (2, 1) gives c1 = c2 = column + 1, r1 = row + 1 and r2 = row,
					// the two nodes beside the midpoint. For (1, 0) these are the two ends
					// themselves, so each end weighs a half.
					int r1 = row + (int) Math.ceil(0.5 * step[1]), r2 = row + (int) Math.floor(0.5 * step[1]);
					double middle = slowness[c1 * rows + r1] + slowness[c2 * rows + r2];
					// Time in s (metres × s/m), added to the node's time, which is already final.
					double time = times[node] + length * 0.25 * (slowness[node] + slowness[neighbour] + middle);
					if (time < times[neighbour])
					{
						times[neighbour] = time;
						queue.add(new double[] { time, neighbour });
					}
				}
			}

			double time = times[target];
			// Adds the vertical legs from each station's own elevation to its node's centre, at
			// that node's slowness; value then converts s to ms.
			time += Math.abs(shotZ - elevationOf(shotRow)) * slowness[source];
			time += Math.abs(receiverZ - elevationOf(receiverRow)) * slowness[target];
			value = delay + 1000.0 * time;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
