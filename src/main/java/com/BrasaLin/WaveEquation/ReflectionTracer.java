/*
 * Advances the acoustic field and copies either the pressure or its change per ms into the
 * WAVEFIELD array handed over by initialize.
 */
package com.BrasaLin.WaveEquation;

/**
 * The acoustic solver of modes 2 and 3 (RefractionTomographyRunner), run with a
 * light damping so that late arrivals stay: each step the wavefield grid takes
 * the pressure (component 0) or its rate of change per ms (component 1).
 */
public class ReflectionTracer extends AcousticSolver
{
	public void step(GridGeometry grid, double dt, int component)
	{
		advance(dt);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					wavefield[i][j][k] = component == 0 ? current[i][j][k] : (float) ((current[i][j][k] - previous[i][j][k]) / subStep);
	}
}
