/*
 * Reads a 2D velocity section and computes first-arrival times through it with a Dijkstra-style
 * shortest-path search over the node grid. load must succeed before setSource, which stores one
 * time array and one position pair per source id. travelTime reads both under the same id and
 * interpolates between four nodes. Map points are reduced to a distance along the line by
 * projecting onto the azimuth direction, and elevations to a row below top. A new load drops every
 * stored source.
 */
package com.BrasaLin.Refraction.Eikonal2D;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.PriorityQueue;

/**
 * A 2D velocity model along a line, kept in a folder (a name in the project
 * folder, or a full path): MODEL_FILE (ParameterTree: the line's origin x0, y0
 * and azimuth in degrees from north, the node spacing dx along the line and dz
 * down, nx and nz nodes, the elevation top of the first row) and VELOCITY_FILE
 * (big-endian floats in m/s, nx columns of nz nodes downwards).
 *
 * setSource works out the first-arrival times (ms) from a source to the nodes of
 * the section within the largest offset of it (shortest paths over steps to the
 * nodes of a 5 by 5 neighbourhood, at the mean slowness of their ends); a map
 * point is placed on the section at its distance along the line. travelTime
 * then gives the time at a receiver, between the nodes around it.
 */
public class Eikonal2DModel
{
	public static final String MODEL_FILE = "Model.parameters";
	public static final String VELOCITY_FILE = "Velocity.bin";

	protected String folder;
	protected double x0, y0, azimuth, dx, dz, top;
	protected int nx, nz;
	/**
	 * Node (column i, row k) is at velocities[i * nz + k], the same order as the file.
	 */
	protected float[] velocities;
	/* the times of each source (by its id), nx by nz, and the along-line position and crossline distance of the source */
	protected HashMap<Integer, double[]> times = new HashMap<Integer, double[]>();
	protected HashMap<Integer, double[]> sources = new HashMap<Integer, double[]>();

	public Eikonal2DModel(String path)
	{
		File file = new File(path);
		if (!file.isAbsolute())
			file = new File(RefractionContext.getInstance().projectPath(), path);
		folder = file.getAbsolutePath() + File.separator;
	}

	/* reads the model; false when its files are missing or hold no nodes */
	public boolean load()
	{
		try
		{
			if (!Tools_FileSystem.exists_file(folder + MODEL_FILE) || !Tools_FileSystem.exists_file(folder + VELOCITY_FILE))
				return false;
			ParameterTree parameters = new ParameterTree();
			parameters.read(folder + MODEL_FILE);
			x0 = parameters.double_get("x0", 0.0);
			y0 = parameters.double_get("y0", 0.0);
			azimuth = parameters.double_get("azimuth", 90.0);
			dx = parameters.double_get("dx", 0.0);
			dz = parameters.double_get("dz", 0.0);
			top = parameters.double_get("top", 0.0);
			nx = parameters.int_get("nx", 0);
			nz = parameters.int_get("nz", 0);
			// At least two nodes each way are needed because travelTime interpolates between node
			// i and i + 1; the !(d > 0) form also rejects a NaN spacing.
			if (nx < 2 || nz < 2 || !(dx > 0.0) || !(dz > 0.0))
				return false;
			velocities = new float[nx * nz];
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(folder + VELOCITY_FILE))))
			{
				for (int i = 0; i < velocities.length; i++)
					velocities[i] = in.readFloat();
			}
			// Times computed on a previous model no longer match these nodes, so they are dropped.
			times.clear();
			sources.clear();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/* the distance along the line of a map point */
	protected double along(double x, double y)
	{
		// The azimuth is clockwise from north, so 90 degrees gives along = x - x0 and 0 degrees
		// gives along = y - y0.
		double a = Math.toRadians(azimuth);
		return (x - x0) * Math.sin(a) + (y - y0) * Math.cos(a);
	}

	protected int column(double distance)
	{
		// Rounds to the nearest column and clamps it into 0..nx-1, e.g. with dx 10 a distance of
		// 37 gives column 4 and a distance of -5 gives 0.
		return Math.max(0, Math.min(nx - 1, (int) Math.round(distance / dx)));
	}

	protected int row(double z)
	{
		// Rows count down from top, e.g. top 100 and dz 5 put elevation 88 on row round(2.4) = 2;
		// points above top fall on row 0.
		return Math.max(0, Math.min(nz - 1, (int) Math.round((top - z) / dz)));
	}

	/**
	 * The first-arrival times from a source at map point (x, y), elevation z and
	 * crossline distance off the line, to the nodes within maxOffset of it along
	 * the line; kept under the source's id.
	 */
	public void setSource(int id, double x, double y, double z, double crossline, double maxOffset)
	{
		try
		{
			double position = along(x, y);
			// The search covers only the columns within maxOffset plus two spacings on each side
			// of the source, two being the reach of one step.
			int first = column(position - maxOffset - 2 * dx), last = column(position + maxOffset + 2 * dx);
			double[] t = new double[nx * nz];
			// MAX_VALUE marks a node not reached, which travelTime checks for.
			java.util.Arrays.fill(t, Double.MAX_VALUE);
			// The source snaps to its nearest node; the crossline distance is not used in the
			// search and is only stored for travelTime.
			int source = column(position) * nz + row(z);
			t[source] = 0.0;
			// Queue entries are {time, node index}, with the earliest first.
			PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
			queue.add(new double[] { 0.0, source });
			while (!queue.isEmpty())
			{
				double[] node = queue.poll();
				int n = (int) node[1];
				// A node is queued again whenever its time improves, so an entry later than the
				// node's best time is stale and is skipped.
				if (node[0] > t[n])
					continue;
				int i = n / nz, k = n % nz;
				for (int a = -2; a <= 2; a++)
					for (int b = -2; b <= 2; b++)
					{
						int ni = i + a, nk = k + b;
						// The 5 by 5 stencil gives 24 step directions, including (2, 1) steps, so
						// paths can bend at more angles than with the eight nearest neighbours
						// alone.
						if ((a == 0 && b == 0) || ni < first || ni > last || nk < 0 || nk >= nz)
							continue;
						int m = ni * nz + nk;
						double length = Math.hypot(a * dx, b * dz);
						// Example: a step of dx 10 m between nodes at 2000 and 2500 m/s takes 1000
						// * 10 * 0.5 * (0.0005 + 0.0004) = 4.5 ms.
						double time = node[0] + 1000.0 * length * 0.5 * (1.0 / velocities[n] + 1.0 / velocities[m]);
						if (time < t[m])
						{
							t[m] = time;
							queue.add(new double[] { time, m });
						}
					}
			}
			times.put(id, t);
			sources.put(id, new double[] { position, crossline });
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The time (ms) from the source of that id to a receiver at map point (x, y)
	 * and elevation z: at its distance from the source along the line widened by
	 * the source's crossline distance, between the nodes around it; 99999 when the
	 * source has no times or the receiver lies beyond them.
	 */
	public float travelTime(int id, double x, double y, double z)
	{
		double[] t = times.get(id);
		if (t == null)
			return 99999f;
		double[] source = sources.get(id);
		double distance = along(x, y) - source[0];
		// The receiver is placed at the along-line offset whose length equals its full offset from
		// the source, on the receiver's side. Example: distance 30 and crossline 40 give reach 50.
		double reach = Math.sqrt(distance * distance + source[1] * source[1]);
		double fx = (source[0] + Math.copySign(reach, distance)) / dx, fz = (top - z) / dz;
		fx = Math.max(0.0, Math.min(nx - 1, fx));
		fz = Math.max(0.0, Math.min(nz - 1, fz));
		// i and k stop at nx-2 and nz-2 so the +1 corners stay inside the array; on the last node
		// a or b becomes 1.
		int i = Math.min((int) fx, nx - 2), k = Math.min((int) fz, nz - 2);
		double a = fx - i, b = fz - k;
		double sum = 0.0;
		for (int p = 0; p <= 1; p++)
			for (int q = 0; q <= 1; q++)
			{
				double value = t[(i + p) * nz + k + q];
				// Any unreached corner, such as one outside the searched columns, gives 99999
				// rather than being mixed into the sum.
				if (value == Double.MAX_VALUE)
					return 99999f;
				sum += (p == 0 ? 1 - a : a) * (q == 0 ? 1 - b : b) * value;
			}
		return (float) sum;
	}
}
