/*
 * Carries the shared time-stepping of the pressure field for the acoustic tracers. initialize in
 * WaveSolver calls start, which fills three node buffers; each later advance moves them forward
 * and rotates them. The subclasses read current, and previous together with subStep, right after
 * advance returns.
 */
package com.BrasaLin.WaveEquation;

/**
 * A finite-difference solver of the acoustic wave equation on the grid
 * (second order in time and space): p(t + dt) = 2 p(t) - p(t - dt) +
 * (v dt / h)^2 laplacian(p). The wavefield starts as a Gaussian bump of one node
 * around the source, at rest; the outer nodes stay at zero. In the margin the
 * field is damped each step, by the solver's strength at the outer edge and less
 * inwards (quadratic taper). A step of dt ms is taken in equal sub-steps of at
 * most stepSize ms, fewer than the stability limit (v dt / h below 0.5).
 */
public abstract class AcousticSolver extends WaveSolver
{
	/**
	 * The field one sub-step back, now, and being built; advance swaps the references round, so no
	 * array is copied.
	 */
	protected float[][][] previous, current, next;
	/* the length (ms) of the last sub-step */
	protected double subStep;

	@Override
	protected void start()
	{
		previous = new float[nx][ny][nz];
		current = new float[nx][ny][nz];
		next = new float[nx][ny][nz];
		// Only nodes within three of the source and off the outer layer are set; four nodes away
		// along an axis exp(-8) is about 0.0003.
		for (int i = Math.max(1, sx - 3); i <= Math.min(nx - 2, sx + 3); i++)
			for (int j = Math.max(1, sy - 3); j <= Math.min(ny - 2, sy + 3); j++)
				for (int k = Math.max(1, sz - 3); k <= Math.min(nz - 2, sz + 3); k++)
				{
					double r2 = (i - sx) * (i - sx) + (j - sy) * (j - sy) + (k - sz) * (k - sz);
					current[i][j][k] = (float) Math.exp(-0.5 * r2);
					// Equal previous and current give no initial velocity, so the bump spreads out
					// from rest.
					previous[i][j][k] = current[i][j][k];
				}
	}

	/* the damping factor of a node: 1 inside, down to 1 - strength at the outer nodes */
	protected double damping(int i, int j, int k)
	{
		// d is the distance in nodes to the nearest face; with margin 10, strength 0.2 and d 5, f
		// is 0.5 and the factor is 0.95.
		int d = Math.min(Math.min(Math.min(i, nx - 1 - i), Math.min(j, ny - 1 - j)), Math.min(k, nz - 1 - k));
		if (d >= margin || margin < 1)
			return 1.0;
		double f = (double) (margin - d) / margin;
		return 1.0 - strength * f * f;
	}

	/* advances the field by dt ms */
	protected void advance(double dt)
	{
		double h = spacing;
		// limit is the longest sub-step in ms at a Courant number of 0.5 for the fastest velocity:
		// h 10 m at 2000 m/s gives 2.5 ms, so dt 4 ms with stepSize 1 takes 4 sub-steps of 1 ms.
		double limit = 0.5 * h / Math.max(1.0e-9, maximumVelocity()) * 1000.0;
		int steps = Math.max(1, (int) Math.ceil(dt / Math.min(stepSize, limit)));
		subStep = dt / steps;
		double seconds = subStep / 1000.0;
		for (int s = 0; s < steps; s++)
		{
			for (int i = 1; i < nx - 1; i++)
				for (int j = 1; j < ny - 1; j++)
					for (int k = 1; k < nz - 1; k++)
					{
						double c = current[i][j][k];
						double laplacian = current[i - 1][j][k] + current[i + 1][j][k] + current[i][j - 1][k] + current[i][j + 1][k] + current[i][j][k - 1] + current[i][j][k + 1] - 6.0 * c;
						double courant = velocity[i][j][k] * seconds / h;
						next[i][j][k] = (float) (damping(i, j, k) * (2.0 * c - previous[i][j][k] + courant * courant * laplacian));
					}
			// The old previous becomes next; its interior is overwritten on the next sub-step, and
			// its outer layer is never written, so it stays zero.
			float[][][] oldest = previous;
			previous = current;
			current = next;
			next = oldest;
		}
		time += dt;
	}
}
