/*
 * Holds the source node, the grid sizes and the two arrays the solvers share, all taken from a
 * GridGeometry. The caller sets the source, fills VELOCITY, calls initialize and then steps;
 * initialize copies the sizes and array references and calls the subclass's start. The arrays are
 * held by reference, so a later setDimensions on the grid leaves the solver on the old arrays.
 */
package com.BrasaLin.WaveEquation;

/**
 * What the wave-equation solvers of RefractionTomographyRunner share: the
 * source node and the solver's time step (ms), the grids they work on (the
 * velocity grid VELOCITY in m/s, which the caller fills, and the wavefield grid
 * WAVEFIELD, which the solver writes at each step), and the absorbing margin.
 */
public abstract class WaveSolver
{
	public static final String VELOCITY = "velocity";
	public static final String WAVEFIELD = "wavefield";

	protected int sx, sy, sz;
	protected double stepSize = 1.0;
	protected double time = 0.0;
	protected int margin;
	protected double strength;
	protected int nx, ny, nz;
	protected double spacing;
	protected float[][][] velocity;
	protected float[][][] wavefield;

	/* the source at the grid node nearest to (x, y, z); the solver steps by stepSize ms at most */
	public void setSource(GridGeometry grid, double x, double y, double z, double stepSize)
	{
		double[] g = grid.toGrid(x, y, z);
		// Rounded to the nearest node and clamped into the grid, so a source outside lands on the
		// nearest face.
		sx = Math.max(0, Math.min(grid.getNx() - 1, (int) Math.round(g[0])));
		sy = Math.max(0, Math.min(grid.getNy() - 1, (int) Math.round(g[1])));
		sz = Math.max(0, Math.min(grid.getNz() - 1, (int) Math.round(g[2])));
		this.stepSize = stepSize;
	}

	/**
	 * Takes the grid's velocities and starts the wavefield at time zero: margin
	 * nodes at each side absorb, at the solver's strength.
	 */
	public void initialize(GridGeometry grid, int margin, double strength) throws Exception
	{
		// Throws when the grid has no VELOCITY; WAVEFIELD is made when absent.
		velocity = grid.getGrid(VELOCITY);
		wavefield = grid.addGrid(WAVEFIELD);
		nx = grid.getNx();
		ny = grid.getNy();
		nz = grid.getNz();
		spacing = grid.getSpacing();
		this.margin = margin;
		this.strength = strength;
		time = 0.0;
		start();
	}

	/* sets the solver's own state at time zero */
	protected abstract void start() throws Exception;

	/* the largest velocity of the grid */
	protected double maximumVelocity()
	{
		// Starts at 0, so a grid with no positive velocity gives 0.
		double max = 0.0;
		for (float[][] plane : velocity)
			for (float[] column : plane)
				for (float v : column)
					max = Math.max(max, v);
		return max;
	}
}
