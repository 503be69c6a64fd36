package com.BrasaLin.Ensemble.Worker.Stacks;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

/** The stacking workers replace each trace by a mean of it and its neighbours. */
class StackWorkersTest
{
	@Test
	void stackWorkerMixesNeighboursTwice() throws Exception
	{
		// bandwidth 48 over spacing 16: one neighbour on each side; two passes
		Ensemble ensemble = new Ensemble();
		trace(ensemble, 4, constant(3, 1));
		trace(ensemble, 4, constant(3, 2));
		trace(ensemble, 4, constant(3, 6));
		StackWorker worker = new StackWorker();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// first pass 1.5, 3, 4; second pass 2.25, 2.8333, 3.5
		assertArrayEquals(constant(3, 2.25f), samples(ensemble.trace(0)), 1e-5f);
		assertArrayEquals(constant(3, 8.5f / 3), samples(ensemble.trace(1)), 1e-5f);
		assertArrayEquals(constant(3, 3.5f), samples(ensemble.trace(2)), 1e-5f);
		assertEquals(0, ensemble.trace(0).data().getFirstSampleCoord_WithShifts(), "no shift set");
	}

	@Test
	void stackWorker2MeansThreeNeighboursInAGroup() throws Exception
	{
		// the traces are grouped and sorted by the hidden entry ("", ""): one group of five
		Ensemble ensemble = new Ensemble();
		int group = ensemble.dictionary().addEntry("", "", DataType.Int);
		for (int t = 0; t < 5; t++)
			trace(ensemble, 4, constant(12, t + 1)).header().putInt(group, 3);
		StackWorker2 worker = new StackWorker2();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		float[] expected = { 1.5f, 2, 3, 4, 4.5f };
		for (int t = 0; t < 5; t++)
			assertArrayEquals(constant(12, expected[t]), samples(ensemble.trace(t)), 1e-4f, "trace " + t);

		// a shorter trace after a longer one gives 0 past its own end, not the longer trace's samples
		ensemble = new Ensemble();
		group = ensemble.dictionary().addEntry("", "", DataType.Int);
		trace(ensemble, 4, constant(30, 10)).header().putInt(group, 3);
		trace(ensemble, 4, constant(12, 2)).header().putInt(group, 3);
		for (int t = 2; t < 5; t++)
			trace(ensemble, 4, constant(30, 4)).header().putInt(group, 3);
		worker.performWork(ensemble);
		float[] first = samples(ensemble.trace(0));
		for (int i = 0; i < 30; i++)
			assertEquals(i < 12 ? 6 : 5, first[i], 1e-4f, "sample " + i);
	}
}
