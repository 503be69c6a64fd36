/*
 * Reads a grid of vertical slowness profiles and samples it at map points. The constructor reads
 * the levels, depths and nodes, works out each node's vertical times, and selects node (0, 0), so
 * the public sample fields are filled from the start. update and selectTrace write those shared
 * fields, and evaluate and fillEntries both go through update. Each call therefore replaces what
 * the previous one left there. The station entries are filled only when shotsChanged or
 * receiversChanged is called.
 */
package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * A near-surface velocity model (VNS): vertical profiles on a grid of nodes,
 * ensembleCount lines of traceCount nodes each. A node has its map position,
 * its surface elevation, its refraction time (ms) and, for each level of the
 * model, the slowness (ms/m) of the layer down to the level's depth. The
 * levels are the same at every node: their depths below the surface (m,
 * increasing) and their times above the refractor in the flattened section
 * (ms). The vertical time of each level at a node follows from the slownesses.
 *
 * update samples the model at a map point: nearest node, or inverse squared
 * distance over the nodes (interpolate). evaluate gives the slowness at a point
 * in space. The station entries hold the model's refraction time at each shot
 * and receiver station of the project; shotsChanged and receiversChanged take
 * the stations anew from the project's tables.
 *
 * The model file (big-endian): int MAGIC, int VERSION, int ensembles, traces,
 * levels, float[levels] level times, float[levels] depths, then for each node
 * (ensemble by ensemble): double x, y, float elevation, float refraction time,
 * float[levels] slownesses.
 */
public class TomographyModel
{
	protected static final int MAGIC = 7302452;
	protected static final int VERSION = 1000;

	protected int ensembles, traces, levelCount;
	protected float[] levels;
	protected float[] depths;
	protected double[][] nodeX, nodeY;
	protected float[][] elevations;
	protected float[][] traceValues;
	protected float[][][] slownesses;
	protected float[][][] times;

	/* the map point of the last update or selectTrace */
	public double modelX, modelY;
	/* the model there: the flattened times of the levels, their vertical times and their slownesses */
	public float[] traceData = new float[0];
	public float[] timeProfile = new float[0];
	public float[] velocityProfile = new float[0];
	/* the surface elevation and refraction time there */
	public double elevation, traceValue;
	/* the slowness (ms/m) that the last evaluate found */
	public double slowness;

	/* a station of the project as the model sees it: its position and the model's refraction time there */
	public static class Entry
	{
		public double x, y;
		public double value;
	}

	public HashMap_Integers<Entry> shotEntries = new HashMap_Integers<Entry>();
	public HashMap_Integers<Entry> receiverEntries = new HashMap_Integers<Entry>();

	/* reads the model from its file */
	public TomographyModel(String path) throws Exception
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
		{
			if (in.readInt() != MAGIC)
				throw new Exception("Not a near-surface model file: " + path);
			if (in.readInt() != VERSION)
				throw new Exception("Unknown version of the near-surface model file " + path);
			ensembles = in.readInt();
			traces = in.readInt();
			levelCount = in.readInt();
			// Only the counts are checked. The depths are taken as given, and evaluate and the
			// time sums treat them as increasing.
			if (ensembles < 1 || traces < 1 || levelCount < 1)
				throw new Exception("The near-surface model file " + path + " holds no nodes");
			levels = new float[levelCount];
			depths = new float[levelCount];
			for (int l = 0; l < levelCount; l++)
				levels[l] = in.readFloat();
			for (int l = 0; l < levelCount; l++)
				depths[l] = in.readFloat();
			nodeX = new double[ensembles][traces];
			nodeY = new double[ensembles][traces];
			elevations = new float[ensembles][traces];
			traceValues = new float[ensembles][traces];
			slownesses = new float[ensembles][traces][levelCount];
			times = new float[ensembles][traces][levelCount];
			for (int e = 0; e < ensembles; e++)
			{
				for (int t = 0; t < traces; t++)
				{
					nodeX[e][t] = in.readDouble();
					nodeY[e][t] = in.readDouble();
					elevations[e][t] = in.readFloat();
					traceValues[e][t] = in.readFloat();
					double time = 0.0, top = 0.0;
					for (int l = 0; l < levelCount; l++)
					{
						slownesses[e][t][l] = in.readFloat();
						// The vertical time down to each level sums each layer's slowness times
						// its thickness from the surface. Example: depths 5 and 15 m with
						// slownesses 2 and 1 ms/m give times 10 and 20 ms.
						time += slownesses[e][t][l] * (depths[l] - top);
						top = depths[l];
						times[e][t][l] = (float) time;
					}
				}
			}
			selectTrace(0, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int getEnsembleCount()
	{
		return ensembles;
	}

	public int getTraceCount()
	{
		return traces;
	}

	/* the times (ms) of the levels above the refractor */
	public float[] getLevels()
	{
		return levels;
	}

	/* the depths (m) of the levels below the surface */
	public float[] getDepths()
	{
		return depths;
	}

	/* the slowness profile (ms/m) of each node */
	public float[][][] getVelocities()
	{
		// Returns the model's own array, as the other getters here do, so writing into it changes
		// later samples.
		return slownesses;
	}

	/* the vertical time (ms) of each level at each node */
	public float[][][] getTimes()
	{
		return times;
	}

	/* the refraction time (ms) of each node */
	public float[][] getTraceValues()
	{
		return traceValues;
	}

	/* the model at node (ensemble, trace) */
	public void selectTrace(int ensemble, int trace)
	{
		modelX = nodeX[ensemble][trace];
		modelY = nodeY[ensemble][trace];
		elevation = elevations[ensemble][trace];
		traceValue = traceValues[ensemble][trace];
		// The profiles are copied, so a caller changing them leaves the node intact.
		timeProfile = times[ensemble][trace].clone();
		velocityProfile = slownesses[ensemble][trace].clone();
		traceData = flattened(traceValue);
	}

	protected float[] flattened(double refractionTime)
	{
		float[] values = new float[levelCount];
		for (int l = 0; l < levelCount; l++)
			values[l] = (float) (refractionTime - levels[l]);
		return values;
	}

	/**
	 * The model at the map point: at the nearest node, or weighted by inverse
	 * squared distance over the nodes (interpolate). withTrace fills the
	 * flattened level times (traceData), withTimes the vertical times and
	 * withVelocities the slownesses of the levels.
	 */
	public void update(double x, double y, boolean interpolate, boolean withTrace, boolean withTimes, boolean withVelocities)
	{
		try
		{
			double[] timeSum = new double[levelCount];
			double[] slownessSum = new double[levelCount];
			double weights = 0.0, elevationSum = 0.0, valueSum = 0.0;
			int nearestE = 0, nearestT = 0;
			double nearest = Double.MAX_VALUE;
			for (int e = 0; e < ensembles; e++)
			{
				for (int t = 0; t < traces; t++)
				{
					double dx = nodeX[e][t] - x, dy = nodeY[e][t] - y;
					double d2 = dx * dx + dy * dy;
					if (d2 < nearest)
					{
						nearest = d2;
						nearestE = e;
						nearestT = t;
					}
					// Inverse squared distance; the floor on d2 keeps a point lying on a node from
					// dividing by zero.
					double w = 1.0 / Math.max(d2, 1.0e-6);
					weights += w;
					elevationSum += w * elevations[e][t];
					valueSum += w * traceValues[e][t];
					for (int l = 0; l < levelCount; l++)
					{
						timeSum[l] += w * times[e][t][l];
						slownessSum[l] += w * slownesses[e][t][l];
					}
				}
			}
			// A point within 0.001 m of a node (d2 below 1e-6) takes that node exactly, as in
			// nearest mode. That path fills every field, whatever the with flags say.
			if (!interpolate || nearest < 1.0e-6)
			{
				selectTrace(nearestE, nearestT);
				return;
			}
			// Profiles not asked for keep the values from the previous call rather than being
			// cleared.
			modelX = x;
			modelY = y;
			elevation = elevationSum / weights;
			traceValue = valueSum / weights;
			if (withTrace)
				traceData = flattened(traceValue);
			if (withTimes)
			{
				timeProfile = new float[levelCount];
				for (int l = 0; l < levelCount; l++)
					timeProfile[l] = (float) (timeSum[l] / weights);
			}
			if (withVelocities)
			{
				velocityProfile = new float[levelCount];
				for (int l = 0; l < levelCount; l++)
					velocityProfile[l] = (float) (slownessSum[l] / weights);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The slowness (ms/m) at map point (x, y) and elevation z into slowness: of
	 * the level whose layer holds the depth below the surface there; above the
	 * surface the first layer, below the last level the last layer.
	 */
	public void evaluate(double x, double y, double z, boolean interpolate, boolean clamp)
	{
		try
		{
			update(x, y, interpolate, false, false, true);
			double depth = elevation - z;
			int level = levelCount - 1;
			// Picks the first level whose depth reaches the point. Example: depths 5 and 15 with
			// depth 7 give level 1; a negative depth gives level 0, and a depth past 15 gives the
			// last level.
			for (int l = 0; l < levelCount; l++)
			{
				if (depth <= depths[l])
				{
					level = l;
					break;
				}
			}
			// Without clamp, a point above the surface or below the last level gives NaN.
			if (!clamp && (depth < 0.0 || depth > depths[levelCount - 1]))
			{
				slowness = Double.NaN;
				return;
			}
			slowness = velocityProfile[level];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the project's shots changed: the shot entries are taken anew from the shot table */
	public void shotsChanged()
	{
		fillEntries(shotEntries, RefractionContext.getInstance().shotTable());
	}

	/* the project's receivers changed: the receiver entries are taken anew from the receiver table */
	public void receiversChanged()
	{
		fillEntries(receiverEntries, RefractionContext.getInstance().receiverTable());
	}

	/* one entry per station of the table (first column), at its X and Y, with the model's refraction time there */
	protected void fillEntries(HashMap_Integers<Entry> entries, Table_Abstract table)
	{
		try
		{
			// Entries are cleared first, so a table without X or Y columns leaves none.
			entries.clear();
			if (!table.column_exists(Tools_Ensemble.X) || !table.column_exists(Tools_Ensemble.Y))
				return;
			int x = table.column_indexOfColumn(Tools_Ensemble.X);
			int y = table.column_indexOfColumn(Tools_Ensemble.Y);
			for (int row = 0; row < table.row_count(); row++)
			{
				Entry entry = new Entry();
				entry.x = table.getDouble(row, x);
				entry.y = table.getDouble(row, y);
				// Always interpolates, and overwrites the public sample fields, which are left at
				// the last station's values afterwards.
				update(entry.x, entry.y, true, false, false, false);
				entry.value = traceValue;
				// Keyed by the station number in column 0 of the row.
				entries.put(entry, table.getInt(row, 0));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
