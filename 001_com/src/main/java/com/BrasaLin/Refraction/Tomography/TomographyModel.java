package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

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
 */
public class TomographyModel
{
	protected static final int MAGIC = 7302451;
	protected static final int VERSION = 1000;

	protected int nx, ny, nz;
	protected double originX, originY, top, cellSize;
	/* velocity of cell (ix, iy, iz) at ((ix * ny) + iy) * nz + iz */
	protected float[] velocities;

	/* the time of the last computeDirect, in ms */
	public double directValue;

	/* reads the model from its file */
	public TomographyModel(String path) throws Exception
	{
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
			velocities = new float[nx * ny * nz];
			for (int i = 0; i < velocities.length; i++)
				velocities[i] = in.readFloat();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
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
		int ix = clamp((int) Math.floor((x - originX) / cellSize), nx);
		int iy = clamp((int) Math.floor((y - originY) / cellSize), ny);
		return (ix * ny + iy) * nz;
	}

	protected int depthIndex(double z)
	{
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
			int steps = Math.max(1, (int) Math.ceil(4.0 * length / cellSize));
			double step = length / steps;
			double time = 0.0;
			for (int i = 0; i < steps; i++)
			{
				double f = (i + 0.5) / steps;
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
}
