/*
 * Advances the acoustic field and copies each pressure column of current into the WAVEFIELD array,
 * node for node.
 */
package com.BrasaLin.WaveEquation;

/**
 * The acoustic solver of mode 0 (RefractionTomographyRunner): each step the
 * wavefield grid takes the pressure.
 */
public class RefractionTracer extends AcousticSolver
{
	/* advances the field by dt ms; the wavefield grid takes the pressure */
	public void step(GridGeometry grid, double dt)
	{
		advance(dt);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				System.arraycopy(current[i][j], 0, wavefield[i][j], 0, nz);
	}
}
