/*
 * Applies five moveout workers to one shot gather with two constant traces. The near trace, 1000 m
 * from the shot, carries a spike at 1300 ms, and the far trace is 2500 m away. The linear and
 * trend workers only shift first-sample times. The normal and stack moveout workers resample,
 * which moves the spike, and they mute where the offset or the stretch is too large. Two tests set
 * the project velocities, and the trend moveout test restores 5000 m/s afterwards.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackCatalog;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The moveout workers on a shot with receivers 1000 m and 2500 m away. */
class MoveoutWorkersTest
{
	/**
	 * JUnit creates a new instance for each test, so every test starts with unshifted, unmoved
	 * traces.
	 */
	Ensemble ensemble = new Ensemble();
	EnsembleTrace near;
	EnsembleTrace far;

	/* ones, with a spike of 5 at 1300 ms on the near trace (4 ms samples) */
	MoveoutWorkersTest() throws Exception
	{
		float[] samples = constant(500, 1);
		// Sample 325 at 4 ms is 1300 ms.
		samples[325] = 5;
		near = trace(ensemble, 4, samples);
		far = trace(ensemble, 4, constant(500, 1));
		// Receivers at (1000, 0) and (0, 2500) from a shot at the origin give offsets of 1000 m
		// and 2500 m.
		geometry(ensemble, near, 7, 0, 0, 1, 1000, 0);
		geometry(ensemble, far, 7, 0, 0, 2, 0, 2500);
	}

	@Test
	void linearMoveout() throws Exception
	{
		LinearMoveoutWorker worker = new LinearMoveoutWorker();
		worker.parameterTree().double_put("", 2000.0);
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// 1000 m at 2000 m/s is 500 ms, and 2500 m is 1250 ms, each shifted up.
		assertEquals(-500, near.data().getFirstSampleCoord_WithShifts(), 1e-3);
		assertEquals(-1250, far.data().getFirstSampleCoord_WithShifts(), 1e-3);
	}

	@Test
	void normalMoveoutWithinTheOffsetLimit() throws Exception
	{
		// velocity and offset limit share the hidden key: 2000 m/s and 2000 m
		NormalMoveoutWorker worker = new NormalMoveoutWorker();
		worker.parameterTree().double_put("", 2000.0);
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// 1300 ms at 1000 m is sqrt(1200^2 + 500^2): the spike moves to 1200 ms
		assertEquals(5, samples(near)[300], 1e-4);
		assertEquals(1, samples(near)[325], 1e-4);
		// 2500 m is beyond the 2000 m offset limit, so the far trace is muted and left unmoved.
		assertTrue(far.muted);
		assertFalse(near.muted);
	}

	@Test
	void moveoutTrendsAtTheProjectVelocity() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		// At 2500 m/s the offsets give 400 ms and 1000 ms. The finally block puts back 5000 m/s,
		// so later tests do not inherit 2500.
		context.setVelocities(2500, 30000, 1000);
		try
		{
			MoveoutTrendWorker trend = new MoveoutTrendWorker();
			trend.performWork(ensemble);
			assertTrue(trend.success, trend.errorMessage);
			assertEquals(-400, near.data().getFirstSampleCoord_WithShifts(), 1e-3);
			assertEquals(-1000, far.data().getFirstSampleCoord_WithShifts(), 1e-3);
		}
		finally
		{
			context.setVelocities(5000, 30000, 1000);
		}
	}

	@Test
	void trendMoveoutAtTheProjectVelocity() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setVelocities(5000, 30000, 1000);
		TrendMoveoutWorker trend = new TrendMoveoutWorker();
		trend.performWork(ensemble);
		assertTrue(trend.success, trend.errorMessage);
		// At 5000 m/s the offsets give 1000/5000 = 200 ms and 2500/5000 = 500 ms.
		assertEquals(-200, near.data().getFirstSampleCoord_WithShifts(), 1e-3);
		assertEquals(-500, far.data().getFirstSampleCoord_WithShifts(), 1e-3);
	}

	@Test
	void stackMoveoutWithTheFirstStacksVelocities(@TempDir Path dir) throws Exception
	{
		// the project's first stack: 2000 m/s at all times
		StackCatalog catalog = RefractionContext.getInstance().stackCatalog();
		// The first stack name in the catalog is used, or "velocity" when the catalog is empty.
		String first = catalog.names().isEmpty() ? "velocity" : catalog.names().get(0);
		catalog.getStack(first).loadFile(Files.writeString(dir.resolve("stack.txt"), "0 0 0 2000\n").toString());
		StackMoveoutWorker worker = new StackMoveoutWorker();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		float[] out = samples(near);
		// At 2000 m/s the spike moves to 1200 ms, sample 300, just as with the normal moveout
		// worker.
		assertEquals(5, out[300], 1e-4);
		// 800 ms comes from 943 ms (stretch 18 %); 400 ms from 640 ms is stretched 60 %, more than 35 %: muted
		assertEquals(1, out[200], 1e-4);
		// A sample at 400 ms, index 100, lies in the muted zone, so it is exactly 0.
		assertEquals(0, out[100], 1e-6);
	}
}
