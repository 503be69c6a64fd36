/*
 * Opens the DelayProject "solve" and builds a shot gather whose picks follow the two-layer model
 * with known delays. It runs the gather's full delay-time computation, then the shot delay
 * solution. The error stream is swapped for a buffer around both calls, then restored and
 * replayed, so the test can check which methods reported while the console still shows everything.
 * The assertions check that no layer is solved, no position is predicted and the shot table keeps
 * its delay.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shot and receiver delay solution (DelayTimeAnalyzer) and the position fit (DelayTimeCalculator) through the
 * delay-time work of a gather (DelayTimeCounter.compute), on a synthetic two-layer shot gather with known delays.
 */
class DelayTimeAnalyzerTest
{
	/* shot 101 at y 0 and receivers 1 to 4 at y 0, 100, 200, 300: picks of the two-layer model with shot delay 10 ms and receiver delays 5 to 8 ms */
	static Ensemble shotGather()
	{
		Ensemble gather = new Ensemble();
		// addEntry can throw a checked exception; fail turns it into a test failure so shotGather
		// needs no throws clause.
		try
		{
			int shot = gather.dictionary().addEntry("Shot", "Station", DataType.Int);
			int receiver = gather.dictionary().addEntry("Receiver", "Station", DataType.Int);
			int sy = gather.dictionary().addEntry("Shot", "Y", DataType.Double);
			int ry = gather.dictionary().addEntry("Receiver", "Y", DataType.Double);
			int pick = gather.dictionary().addEntry("Trace", "FirstBreak", DataType.Float);
			for (int r = 0; r < 4; r++)
			{
				EnsembleTrace trace = gather.addTrace();
				double offset = 100.0 * r;
				double velocity = offset <= 150.0 ? 2000.0 : 4000.0;
				trace.header().putInt(shot, 101);
				trace.header().putInt(receiver, 1 + r);
				trace.header().putDouble(sy, 0.0);
				trace.header().putDouble(ry, offset);
				trace.header().putFloat(pick, (float) (1000.0 * offset / velocity + 10.0 + 5.0 + r));
			}
		}
		catch (Exception e)
		{
			fail(e);
		}
		return gather;
	}

	@Test
	void solutionStopsAtItsHiddenHeaderKeys(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "solve");
		Ensemble gather = shotGather();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Autoflush is set so every message is in the buffer before it is read.
		System.setErr(new PrintStream(errors, true));
		try
		{
			// All five computation flags are switched on so that the delay solution and the
			// position fit both run.
			RefractionContext.getDelayTimeCounter().compute(gather, true, true, true, true, true);
			assertFalse(DelayTimeAnalyzer.getInstance().solveShotDelays(gather, true), "no layer is solved");
		}
		finally
		{
			System.setErr(err);
			// The captured messages are replayed to the real error stream even when the
			// computation throws.
			err.print(errors);
		}
		// the shot solution selects the traces (none marked bad: no region) and then looks up the known-station
		// correction under hidden names (encodedStrings[2], [17], DelayTimeAnalyzer.java:538): it solves nothing
		assertFalse(gather.trace(0).badPick);
		// Each failing method is identified by its class-and-method name appearing in the captured
		// text.
		assertTrue(errors.toString().contains("DelayTimeAnalyzer.solveShotDelays"), errors.toString());
		assertTrue(errors.toString().contains("DelayTimeAnalyzer.computePickErrors"), errors.toString());
		// the gather is no receiver gather: the receiver solution leaves it at once
		assertFalse(errors.toString().contains("DelayTimeAnalyzer.solveReceiverDelays"), errors.toString());
		// the position fit looks for the pick entry under a hidden group (lookupStrings[4], DelayTimeCalculator.java:243) and leaves
		assertFalse(gather.predictedCoordinates().valid);
		// Shot 101 is row 0, and its DT1 of 10 is the value written by DelayProject.
		assertEquals(10.0, context.shotTable().getDouble(0, context.shotTable().column_indexOfColumn("DT1")), "no delay written");
	}
}
