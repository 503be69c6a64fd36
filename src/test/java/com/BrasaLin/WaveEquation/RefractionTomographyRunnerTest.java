package com.BrasaLin.WaveEquation;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.StaticsProject;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wave-equation runner in each of its modes, on the project's near-surface model. */
class RefractionTomographyRunnerTest
{
	StaticsProject project;

	@AfterEach
	void close() throws Exception
	{
		if (project != null)
			project.close();
	}

	@Test
	void eachModeBuildsTheVelocityGridUpToItsHiddenName(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		for (int mode = 0; mode < 4; mode++)
		{
			RefractionTomographyRunner runner = new RefractionTomographyRunner();
			runner.mode = mode;
			runner.gridSpacing = 100;
			runner.margin = 2;
			// the runner's header names are hidden, so its headers are one entry: here 90 for every value
			int entry = runner.getGatherEnsemble().dictionary().addEntry("", "", DataType.Double);
			// the fourth trace's offset, -5000, is beyond the limit on the other side of the source
			for (int t = 0; t < 4; t++)
			{
				EnsembleTrace trace = runner.getGatherEnsemble().addTrace();
				trace.header().putDouble(entry, t < 3 ? 90 : -5000);
				trace.data().insertArray(new float[] { 1, 2, 3, 4 }, 4);
				trace.data().setSampleInterval(4);
			}
			runner.run();
			// two output traces per gather trace within the offset limit
			assertEquals(6, runner.getOutputEnsemble().traceCount());
			// the velocity grid, 1000 over the model's slowness: 25 by 25 nodes of 100 m (2 + 1000 / 100 each side) and
			// 2 + 230 / 100 levels up from 90 - 30 - 200 m; it is made under its hidden name, so each solver, which looks for its velocity grid,
			// stops there (RefractionTomographyRunner.java:311, WaveSolver.initialize)
			float[][][] velocities = runner.getGrid().getGrid("");
			assertEquals(25, velocities.length);
			assertEquals(4, velocities[0][0].length);
			assertEquals(2000f, velocities[12][12][0], 1e-3f, "below the model's levels");
			String report = project.errors.toString();
			assertEquals(mode + 1, report.split("The modelling grid has no grid velocity", -1).length - 1, "mode " + mode + ": " + report);
		}
	}

	@Test
	void acousticSolverReachesAReceiverAtItsTravelTime()
	{
		// 2000 m/s, nodes 10 m apart: the pressure peak reaches a node 100 m away after about 50 ms
		GridGeometry grid = new GridGeometry();
		grid.setDimensions(41, 41, 41);
		grid.setSpacing(10);
		for (float[][] plane : grid.addGrid(WaveSolver.VELOCITY))
			for (float[] column : plane)
				java.util.Arrays.fill(column, 2000f);
		RefractionTracer tracer = new RefractionTracer();
		tracer.setSource(grid, 200, 200, 200, 0.5);
		assertDoesNotThrow(() -> tracer.initialize(grid, 3, 0.5));
		grid.locate(300, 200, 200, true);
		double peakTime = 0, peak = 0;
		for (int step = 1; step <= 80; step++)
		{
			tracer.step(grid, 1.0);
			float value = grid.getValue(WaveSolver.WAVEFIELD);
			if (value > peak)
			{
				peak = value;
				peakTime = step;
			}
		}
		assertEquals(50.0, peakTime, 6.0);
	}
}
