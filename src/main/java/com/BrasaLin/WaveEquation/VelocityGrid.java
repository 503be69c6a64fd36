/*
 * Computes first-arrival times once, when initialized, and afterwards only samples them. start
 * runs Dijkstra's shortest-path search from the source node over the arrivals array. step turns
 * the stored times into a Gaussian pulse for the current time in the WAVEFIELD array.
 */
package com.BrasaLin.WaveEquation;

import java.util.PriorityQueue;

/**
 * The kinematic solver of mode 1 (RefractionTomographyRunner): the first-arrival
 * time (ms) from the source to every node, as the shortest path over steps to
 * the 26 neighbours of each node at the mean slowness of their ends. Each step
 * the wavefield grid takes a pulse at the arrival: exp(-((t - T) / w)^2), w the
 * solver's strength in ms.
 */
public class VelocityGrid extends WaveSolver
{
	protected double[][][] arrivals;

	@Override
	protected void start()
	{
		arrivals = new double[nx][ny][nz];
		for (double[][] plane : arrivals)
			for (double[] column : plane)
				java.util.Arrays.fill(column, Double.MAX_VALUE);
		arrivals[sx][sy][sz] = 0.0;
		// Queue entries are {time, i, j, k}, smallest time first.
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
		queue.add(new double[] { 0.0, sx, sy, sz });
		while (!queue.isEmpty())
		{
			double[] node = queue.poll();
			int i = (int) node[1], j = (int) node[2], k = (int) node[3];
			// A node can be queued several times; an entry later than the best known time is stale
			// and is skipped.
			if (node[0] > arrivals[i][j][k])
				continue;
			for (int a = -1; a <= 1; a++)
				for (int b = -1; b <= 1; b++)
					for (int c = -1; c <= 1; c++)
					{
						int ni = i + a, nj = j + b, nk = k + c;
						if ((a | b | c) == 0 || ni < 0 || nj < 0 || nk < 0 || ni >= nx || nj >= ny || nk >= nz)
							continue;
						double length = spacing * Math.sqrt(a * a + b * b + c * c);
						// With spacing 10 m, a face diagonal is 14.14 m; at 2000 m/s at both ends
						// it takes about 7.07 ms.
						double t = node[0] + 1000.0 * length * 0.5 * (1.0 / velocity[i][j][k] + 1.0 / velocity[ni][nj][nk]);
						if (t < arrivals[ni][nj][nk])
						{
							arrivals[ni][nj][nk] = t;
							queue.add(new double[] { t, ni, nj, nk });
						}
					}
		}
	}

	/* advances the time by dt ms; the wavefield grid takes the pulses of the arrivals */
	public void step(GridGeometry grid, double dt)
	{
		time += dt;
		// The width is at least 1e-6 ms, so a zero strength does not divide by zero.
		double width = Math.max(1.0e-6, strength);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
				{
					double d = (time - arrivals[i][j][k]) / width;
					// A node never reached keeps Double.MAX_VALUE, so its pulse is 0.
					wavefield[i][j][k] = (float) Math.exp(-d * d);
				}
	}
}
