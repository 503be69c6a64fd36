/*
 * Maps world coordinates into a rotated, scaled node grid and holds named float arrays laid on it.
 * Coordinates go through toGrid. locate stores a clamped grid position in gx, gy, gz and the
 * interpolate flag, and every later getValue reads that stored position, so a locate must come
 * before the values of a point are read. setDimensions empties the map, so arrays fetched earlier
 * no longer belong to it.
 */
package com.BrasaLin.WaveEquation;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.LinkedHashMap;

/**
 * A regular 3D grid of the wave-equation modelling: nx by ny by nz nodes at
 * spacing, node (ix, iy, iz) at the origin plus ix spacings along the angle
 * (degrees from x), iy across it and iz upwards (z is elevation). It holds named
 * grids of values (velocity, wavefield ...), each [ix][iy][iz]. locate finds a
 * point in the grid; getValue then gives a named grid's value there.
 */
public class GridGeometry
{
	protected int nx = 1, ny = 1, nz = 1;
	protected double angle = 0.0, spacing = 1.0;
	protected double originX, originY, originZ;
	/**
	 * Keyed by name in insertion order; every array made by addGrid has the dimensions that were
	 * current when it was made.
	 */
	protected LinkedHashMap<String, float[][][]> grids = new LinkedHashMap<String, float[][][]>();

	/* the located point in grid units and whether getValue interpolates */
	protected double gx, gy, gz;
	protected boolean interpolate;

	/* the grids keep their values only for the dimensions they were made with */
	public void setDimensions(int nx, int ny, int nz)
	{
		this.nx = Math.max(1, nx);
		this.ny = Math.max(1, ny);
		this.nz = Math.max(1, nz);
		grids.clear();
	}

	public void setAngle(double degrees)
	{
		angle = degrees;
	}

	public void setSpacing(double value)
	{
		spacing = value;
	}

	public void setOrigin(double x, double y, double z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}

	public int getNx()
	{
		return nx;
	}

	public int getNy()
	{
		return ny;
	}

	public int getNz()
	{
		return nz;
	}

	public double getSpacing()
	{
		return spacing;
	}

	/* the grid of that name, made with zeros when there is none */
	public float[][][] addGrid(String name)
	{
		float[][][] grid = grids.get(name);
		if (grid == null)
		{
			// A new grid gets the dimensions of this moment and all zeros; an existing grid is
			// returned as it is, whatever its size.
			grid = new float[nx][ny][nz];
			grids.put(name, grid);
		}
		return grid;
	}

	/* the grid of that name; an exception when there is none */
	public float[][][] getGrid(String name) throws Exception
	{
		float[][][] grid = grids.get(name);
		if (grid == null)
			throw new Exception("The modelling grid has no grid " + name);
		return grid;
	}

	/* the point in grid units: x, y along and across the angle from the origin, z up from it */
	public double[] toGrid(double x, double y, double z)
	{
		double a = Math.toRadians(angle);
		double dx = x - originX, dy = y - originY;
		// Rotates the offset by minus angle before scaling: at angle 90 and spacing 10, a point 20
		// units along +y from the origin maps to (2, 0, 0).
		return new double[] { (Math.cos(a) * dx + Math.sin(a) * dy) / spacing, (-Math.sin(a) * dx + Math.cos(a) * dy) / spacing, (z - originZ) / spacing };
	}

	/* finds the point in the grid (kept within it); getValue then interpolates between its nodes, or takes the nearest */
	public void locate(double x, double y, double z, boolean interpolate)
	{
		double[] g = toGrid(x, y, z);
		// Points outside are pulled to the nearest face, so getValue never indexes past the
		// arrays.
		gx = Math.max(0.0, Math.min(nx - 1, g[0]));
		gy = Math.max(0.0, Math.min(ny - 1, g[1]));
		gz = Math.max(0.0, Math.min(nz - 1, g[2]));
		this.interpolate = interpolate;
	}

	/* the value of the named grid at the located point */
	public float getValue(String name)
	{
		try
		{
			float[][][] grid = getGrid(name);
			if (!interpolate)
				return grid[(int) Math.round(gx)][(int) Math.round(gy)][(int) Math.round(gz)];
			// Trilinear weights: gx 2.25 gives ix 2 and fx 0.25, so nodes 2 and 3 weigh 0.75 and
			// 0.25 along x.
			int ix = Math.min((int) gx, nx - 1), iy = Math.min((int) gy, ny - 1), iz = Math.min((int) gz, nz - 1);
			double fx = gx - ix, fy = gy - iy, fz = gz - iz;
			double sum = 0.0;
			for (int a = 0; a <= 1; a++)
				for (int b = 0; b <= 1; b++)
					for (int c = 0; c <= 1; c++)
					{
						double w = (a == 0 ? 1 - fx : fx) * (b == 0 ? 1 - fy : fy) * (c == 0 ? 1 - fz : fz);
						// At the last node the fraction is 0, so the corner beyond it has weight 0
						// and is skipped; the Math.min clamps keep the index valid either way.
						if (w > 0.0)
							sum += w * grid[Math.min(ix + a, nx - 1)][Math.min(iy + b, ny - 1)][Math.min(iz + c, nz - 1)];
					}
			return (float) sum;
		}
		catch (Exception e)
		{
			// A missing grid is reported here and read as 0.
			ExceptionMonitor.add(e);
		}
		return 0f;
	}
}
