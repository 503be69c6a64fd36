/*
 * Checks the selector workers, each of which reads one ensemble and puts the traces it keeps into
 * output(0). The helpers make traces identifiable after filtering: hiddenValues gives trace t the
 * single sample t plus a header value, and traceNumbers reads those first samples back. An output
 * of {0, 2} therefore means that the first and third input traces survived, in that order.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

/** The trace selectors keep the traces that pass and remove the others. */
class SelectorWorkersTest
{
	/* an ensemble whose traces carry these values in the hidden entry ("", ""), each trace's one sample its number */
	static Ensemble hiddenValues(double... values) throws Exception
	{
		Ensemble ensemble = new Ensemble();
		for (int t = 0; t < values.length; t++)
			hidden(ensemble, trace(ensemble, 4, t), values[t]);
		return ensemble;
	}

	static float[] traceNumbers(Ensemble ensemble)
	{
		float[] numbers = new float[ensemble.traceCount()];
		for (int t = 0; t < numbers.length; t++)
			numbers[t] = samples(ensemble.trace(t))[0];
		return numbers;
	}

	@Test
	void azimuthFilterKeepsZeroToFortyFiveDegrees() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		double[] degrees = { 0, 30, 90, 200 };
		for (int t = 0; t < degrees.length; t++)
		{
			// Each receiver sits 100 m from the shot at (0, 0) along its azimuth, and its receiver
			// station is the trace index.
			double a = Math.toRadians(degrees[t]);
			geometry(ensemble, trace(ensemble, 4, t), 1, 0, 0, t, 100 * Math.cos(a), 100 * Math.sin(a));
		}
		AzimuthFilterWorker worker = new AzimuthFilterWorker();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// 200 degrees is 20 degrees the other way along the same line
		assertArrayEquals(new float[] { 0, 1, 3 }, traceNumbers(worker.output(0)));
		assertEquals(4, ensemble.traceCount(), "the input stays whole");
	}

	@Test
	void headerRangeKeepsZeroToThousand() throws Exception
	{
		// the header's group and name are typed settings (none here: the hidden entry), the range 0..1000 by default
		Ensemble ensemble = hiddenValues(-5, 10, 999, 1500);
		ModelListener worker = new ModelListener();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// -5 and 1500 fall outside 0..1000, which leaves traces 1 and 2.
		assertArrayEquals(new float[] { 1, 2 }, traceNumbers(worker.output(0)));
	}

	@Test
	void decimatorKeepsEveryThirdTrace() throws Exception
	{
		// Eight traces whose header values are all 0, so only their positions matter to the
		// decimator.
		Ensemble ensemble = hiddenValues(new double[8]);
		TraceDecimator worker = new TraceDecimator();
		// A step of 3 over eight traces keeps indices 0, 3 and 6.
		worker.parameterTree().int_put("", 3);
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		assertArrayEquals(new float[] { 0, 3, 6 }, traceNumbers(worker.output(0)));
	}

	@Test
	void regionFilterKeepsTracesInsideTheProjectRegion() throws Exception
	{
		// source, receiver and midpoint positions all read the hidden entry: a trace stands at (v, v)
		PaintableRegion region = RefractionContext.getInstance().getRegion();
		region.x = new double[] { 0, 10, 10, 0 };
		region.y = new double[] { 0, 0, 10, 10 };
		try
		{
			Ensemble ensemble = hiddenValues(5, 20, 9, -1);
			TraceHeaderFilter worker = new TraceHeaderFilter();
			worker.parameterTree().bool_put("", true); // source, receiver and midpoint must lie inside
			worker.performWork(ensemble);
			assertTrue(worker.success, worker.errorMessage);
			// The traces at (5, 5) and (9, 9) lie inside the 10 by 10 square; those at (20, 20)
			// and (-1, -1) do not.
			assertArrayEquals(new float[] { 0, 2 }, traceNumbers(worker.output(0)));
		}
		finally
		{
			region.clear();
		}
	}

	@Test
	void flagFilterRemovesTheFlaggedTraces() throws Exception
	{
		Ensemble ensemble = hiddenValues(1, 0, 1, 0);
		TraceHeaderFilterWorker worker = new TraceHeaderFilterWorker();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// The traces with value 1 are dropped, which leaves traces 1 and 3, whose value is 0.
		assertArrayEquals(new float[] { 1, 3 }, traceNumbers(worker.output(0)));
	}
}
