/*
 * Holds a 3D block of cell velocities read from a binary file and answers queries on it:
 * straight-ray times, velocities at points or over map columns, and vertical sections under a line
 * for a travel-time calculation or a plot. Every lookup maps positions to cells through
 * columnIndex and depthIndex, which clamp to the block, so points outside take edge cells. The
 * constructor reads the block and then the statics file next to it. The statics maps and station
 * lists it fills are what applyShot and applyReceiver change and what saveStatics writes back.
 */
package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The velocity model of a refraction tomography: a block of cubic cells of side
 * getCellSize(), nx of them along x from originX, ny along y from originY and nz
 * downwards from the elevation top, each with its velocity (m/s). A point outside
 * the block takes the velocity of the nearest cell.
 *
 * Travel times are in ms. computeDirect gives the time along the straight ray
 * between two points (directValue), which serves for short offsets. prepare fills
 * a calculation with the vertical section of the model under the line from a
 * shot to a receiver; the calculation then finds the first-arrival time through
 * that section.
 *
 * The model file (big-endian): int MAGIC, int VERSION, int nx, ny, nz, double
 * originX, originY, top, cellSize, then nx * ny * nz float velocities, z fastest,
 * then y, then x.
 *
 * The station statics of the model (ms, by shot and receiver station) are kept
 * beside it in the text file path + STATICS_SUFFIX, one line per station:
 * S or R, the station, its static and 1 once it was applied (0 before).
 * applyShot and applyReceiver mark the statics applied, once they were taken
 * into the project's station tables, and write the file again.
 */
public class TomographyModel
{
	/**
	 * Both must match the file's first two ints exactly, or the constructor throws.
	 */
	protected static final int MAGIC = 7302451;
	protected static final int VERSION = 1000;

	protected int nx, ny, nz;
	protected double originX, originY, top, cellSize;
	/* velocity of cell (ix, iy, iz) at ((ix * ny) + iy) * nz + iz */
	protected float[] velocities;

	/* the time of the last computeDirect, in ms */
	public double directValue;

	/* the velocity (m/s) that the last locate found */
	public double value;

	protected static final String STATICS_SUFFIX = ".statics";

	/* a station static of the model: its value in ms, and whether it was applied to the project */
	public static class StaticEntry
	{
		public double value;
		public boolean applied;
	}

	/* the model's station statics by shot and by receiver station */
	public HashMap_Integers<StaticEntry> shotStatics = new HashMap_Integers<StaticEntry>();
	public HashMap_Integers<StaticEntry> receiverStatics = new HashMap_Integers<StaticEntry>();
	/* the stations of the statics, in the order of the file */
	protected ArrayList<Integer> shotStations = new ArrayList<Integer>();
	protected ArrayList<Integer> receiverStations = new ArrayList<Integer>();
	/**
	 * Set only after the whole block has been read; readStatics and saveStatics build the statics
	 * file name from it.
	 */
	protected String path;

	/* reads the model from its file */
	public TomographyModel(String path) throws Exception
	{
		// Any failure, a short file included, is reported to ExceptionMonitor and rethrown, so no
		// half-read model is returned.
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
		{
			if (in.readInt() != MAGIC)
				throw new Exception("Not a tomography model file: " + path);
			if (in.readInt() != VERSION)
				throw new Exception("Unknown version of the tomography model file " + path);
			nx = in.readInt();
			ny = in.readInt();
			nz = in.readInt();
			originX = in.readDouble();
			originY = in.readDouble();
			top = in.readDouble();
			cellSize = in.readDouble();
			if (nx < 1 || ny < 1 || nz < 1 || !(cellSize > 0.0))
				throw new Exception("The tomography model file " + path + " holds no cells");
			// nx × ny × nz is an int product. The floats follow in the z-fastest order that
			// columnIndex plus depthIndex addresses.
			velocities = new float[nx * ny * nz];
			for (int i = 0; i < velocities.length; i++)
				velocities[i] = in.readFloat();
			this.path = path;
			readStatics();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* reads the station statics kept beside the model, when there are any */
	protected void readStatics() throws Exception
	{
		if (!Tools_FileSystem.exists_file(path + STATICS_SUFFIX))
			return;
		try (BufferedReader in = new BufferedReader(new FileReader(path + STATICS_SUFFIX)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				// A blank line splits to one empty token and fails the length check. A station or
				// value that does not parse throws and fails the constructor.
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 3)
					continue;
				StaticEntry entry = new StaticEntry();
				int station = Integer.parseInt(parts[1]);
				entry.value = Double.parseDouble(parts[2]);
				entry.applied = parts.length > 3 && parts[3].equals("1");
				// Any first token other than S, in either case, is taken as a receiver line.
				if (parts[0].equalsIgnoreCase("S"))
				{
					shotStatics.put(entry, station);
					shotStations.add(station);
				}
				else
				{
					receiverStatics.put(entry, station);
					receiverStations.add(station);
				}
			}
		}
	}

	/* writes the station statics beside the model */
	protected void saveStatics() throws Exception
	{
		// Rewrites the whole file, shots and then receivers, each group in the order it was read.
		try (PrintWriter out = new PrintWriter(path + STATICS_SUFFIX))
		{
			for (int station : shotStations)
				out.println("S " + station + " " + shotStatics.get(station).value + " " + (shotStatics.get(station).applied ? 1 : 0));
			for (int station : receiverStations)
				out.println("R " + station + " " + receiverStatics.get(station).value + " " + (receiverStatics.get(station).applied ? 1 : 0));
		}
	}

	/* the shot statics were taken into the shot table: marks them applied and keeps that */
	public void applyShot()
	{
		try
		{
			// Every shot static is marked, and the file is written straight away so the marks
			// survive a reload.
			for (StaticEntry entry : shotStatics.getValues())
				entry.applied = true;
			saveStatics();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the receiver statics were taken into the receiver table: marks them applied and keeps that */
	public void applyReceiver()
	{
		try
		{
			for (StaticEntry entry : receiverStatics.getValues())
				entry.applied = true;
			saveStatics();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public double getCellSize()
	{
		return cellSize;
	}

	/* a calculation to be filled by prepare */
	public TomographyCalculation createCalculation()
	{
		return new TomographyCalculation();
	}

	protected int clamp(int index, int count)
	{
		return Math.max(0, Math.min(count - 1, index));
	}

	protected int columnIndex(double x, double y)
	{
		// Example: originX 1000 and cellSize 10 give ix 2 for x 1025, while x 990 gives -1,
		// clamped to 0. The result indexes the column's top cell; callers add depthIndex or a
		// layer number.
		int ix = clamp((int) Math.floor((x - originX) / cellSize), nx);
		int iy = clamp((int) Math.floor((y - originY) / cellSize), ny);
		return (ix * ny + iy) * nz;
	}

	protected int depthIndex(double z)
	{
		// Layers count down from top: with 10 m cells, z = top - 15 is layer 1, and elevations
		// above top give layer 0.
		return clamp((int) Math.floor((top - z) / cellSize), nz);
	}

	/* the velocity of the cell that holds the point (elevation z) */
	protected float velocityAt(double x, double y, double z)
	{
		return velocities[columnIndex(x, y) + depthIndex(z)];
	}

	/* the travel time along the straight line from the shot to the receiver, into directValue */
	public void computeDirect(double shotX, double shotY, double shotZ, double receiverX, double receiverY, double receiverZ)
	{
		try
		{
			double dx = receiverX - shotX;
			double dy = receiverY - shotY;
			double dz = receiverZ - shotZ;
			double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// About four samples per cell length, each taken at the middle of its sub-step.
			// Example: 100 m with 10 m cells gives 40 steps of 2.5 m.
			int steps = Math.max(1, (int) Math.ceil(4.0 * length / cellSize));
			double step = length / steps;
			double time = 0.0;
			for (int i = 0; i < steps; i++)
			{
				double f = (i + 0.5) / steps;
				// Sums step / velocity in seconds; points beyond the block take the nearest edge
				// cell.
				time += step / velocityAt(shotX + f * dx, shotY + f * dy, shotZ + f * dz);
			}
			directValue = 1000.0 * time;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the calculation with the section of the model under the line from
	 * the shot to the receiver: one column of nodes about every cell along the
	 * line, from the shot's column to the receiver's, each with one node at the
	 * centre of each layer of cells.
	 */
	public void prepare(TomographyCalculation calculation, double shotX, double shotY, double receiverX, double receiverY)
	{
		try
		{
			double dx = receiverX - shotX;
			double dy = receiverY - shotY;
			double distance = Math.sqrt(dx * dx + dy * dy);
			// One more column than cells spanned, and at least 2 so the shot and receiver columns
			// differ. Example: 95 m with 10 m cells gives 11 columns 9.5 m apart.
			int columns = Math.max(2, (int) Math.ceil(distance / cellSize) + 1);
			float[] slowness = new float[columns * nz];
			for (int c = 0; c < columns; c++)
			{
				double f = (double) c / (columns - 1);
				int column = columnIndex(shotX + f * dx, shotY + f * dy);
				for (int k = 0; k < nz; k++)
					slowness[c * nz + k] = 1.0f / velocities[column + k];
			}
			calculation.setSection(columns, nz, distance / (columns - 1), cellSize, top, slowness);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The velocity of the model at the map point into value: of its top cell
	 * (top), or the mean over its column of cells. A point outside the block
	 * takes the nearest column (nearest), or gives NaN.
	 */
	public void locate(double x, double y, boolean nearest, boolean top)
	{
		try
		{
			// Inside this method, top is the flag parameter, not the model's top elevation.
			double fx = (x - originX) / cellSize, fy = (y - originY) / cellSize;
			// The bounds test works in cell coordinates, where fx in [0, nx) lies inside. With
			// nearest set, columnIndex clamps the point instead.
			if (!nearest && (fx < 0 || fy < 0 || fx >= nx || fy >= ny))
			{
				value = Double.NaN;
				return;
			}
			int column = columnIndex(x, y);
			if (top)
			{
				// column indexes the column's top cell, so this reads the uppermost layer.
				value = velocities[column];
				return;
			}
			double sum = 0.0;
			for (int k = 0; k < nz; k++)
				sum += velocities[column + k];
			value = sum / nz;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the block of the model: originX, originY, top elevation, and its width along x and y and its depth (m) */
	public double[] getExtent()
	{
		return new double[] { originX, originY, top, nx * cellSize, ny * cellSize, nz * cellSize };
	}

	/**
	 * The velocity at a point in space (elevation z): of the cell that holds it,
	 * or interpolated between the centres of the eight cells around it (linear).
	 */
	public double velocity(double x, double y, double z, boolean linear)
	{
		if (!linear)
			return velocityAt(x, y, z);
		// Subtracting half a cell puts the integer coordinates on cell centres. Example: fx 0.2,
		// which is 0.7 cells from the origin, blends cell 0 by 0.8 and cell 1 by 0.2.
		double fx = (x - originX) / cellSize - 0.5, fy = (y - originY) / cellSize - 0.5, fz = (top - z) / cellSize - 0.5;
		int ix = (int) Math.floor(fx), iy = (int) Math.floor(fy), iz = (int) Math.floor(fz);
		double ax = fx - ix, ay = fy - iy, az = fz - iz;
		double sum = 0.0;
		for (int dx = 0; dx <= 1; dx++)
			for (int dy = 0; dy <= 1; dy++)
				for (int dz = 0; dz <= 1; dz++)
				{
					double w = (dx == 0 ? 1 - ax : ax) * (dy == 0 ? 1 - ay : ay) * (dz == 0 ? 1 - az : az);
					// Indices are clamped, so beyond the outermost centres both neighbours along
					// an axis are the same edge cell, and the value stays constant there.
					int cell = (clamp(ix + dx, nx) * ny + clamp(iy + dy, ny)) * nz + clamp(iz + dz, nz);
					sum += w * velocities[cell];
				}
		return sum;
	}

	/* a section to be filled by fillSection */
	public TomographySection createSection()
	{
		return new TomographySection();
	}

	/**
	 * Fills the section with the velocities of the model under the line from
	 * (x1, y1) to (x2, y2): one column about every cell along the line, one row
	 * per layer of cells.
	 */
	public void fillSection(TomographySection section, double x1, double y1, double x2, double y2)
	{
		try
		{
			double dx = x2 - x1, dy = y2 - y1;
			double distance = Math.sqrt(dx * dx + dy * dy);
			// Uses the same column layout as prepare, but keeps velocities rather than slownesses.
			int columns = Math.max(2, (int) Math.ceil(distance / cellSize) + 1);
			float[] values = new float[columns * nz];
			for (int c = 0; c < columns; c++)
			{
				double f = (double) c / (columns - 1);
				int column = columnIndex(x1 + f * dx, y1 + f * dy);
				for (int k = 0; k < nz; k++)
					values[c * nz + k] = velocities[column + k];
			}
			section.setValues(columns, nz, distance / (columns - 1), cellSize, top, values);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
