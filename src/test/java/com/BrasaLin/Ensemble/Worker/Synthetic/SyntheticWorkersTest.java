/*
 * Runs the synthetic workers in two ways. The trace workers get an ensemble through performWork
 * and fill its traces with samples. The ensemble workers are driven as sources by calling
 * prepareSource, hasMoreEnsembles, nextEnsemble and percentDone in turn. The assertions model each
 * event as a damped cosine of amplitude 100 at time t seconds from its peak, 100 cos(t / 0.007)
 * exp(-t / 0.012), so a sample's expected value follows from its distance to the event time.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The synthetic generators: the trace workers fill the traces they are given, the ensemble workers are sources. The
 * positions, offsets and travel times they read or write have hidden header names, so that all are the one entry
 * ("", "") here.
 */
class SyntheticWorkersTest
{
	@Test
	void dataWorkerPutsTheReflectorAt500ms(@TempDir Path home) throws Exception
	{
		// the worker takes the range of its time and depth columns (hidden name "") from the project's tables
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "synthetic");
		// mkdirs returns false if the folder already existed or could not be made, and either case
		// fails the test here.
		assertTrue(project.mkdirs());
		Table_Memory shots = new Table_Memory();
		shots.setName("stations");
		int station = shots.column_append("Station", DataType.Int);
		int time = shots.column_append("", DataType.Double);
		for (int s = 0; s < 2; s++)
		{
			int row = shots.row_increment();
			shots.putInt(row, station, 100 + s);
			// Two stations, 100 and 101, with times 0 and 100.
			shots.putDouble(row, time, 100 * s);
		}
		// The table is written to the project folder before openProject is called.
		shots.saveBinary(new File(project, "Shots.table").getPath());
		RefractionContext.getInstance().openProject("synthetic");

		Ensemble ensemble = new Ensemble();
		EnsembleTrace trace = trace(ensemble, 4, 0);
		hidden(ensemble, trace, 0); // midpoint 0, no noise columns, offset 0
		SyntheticDataWorker worker = new SyntheticDataWorker();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// 1000 ms of 4 ms samples; the damped cosine of amplitude 100 peaks at the default 500 ms
		float[] samples = samples(trace);
		// 250 samples at 4 ms cover 1000 ms; sample 125 falls at 500 ms, the peak.
		assertEquals(250, samples.length);
		assertEquals(100, samples[125], 1e-4);
		// Sample 100 falls at 400 ms, 0.1 s before the peak, which gives both the cosine factor
		// and the decay factor.
		assertEquals(100 * Math.cos(0.1 / 0.007) * Math.exp(-0.1 / 0.012), samples[100], 1e-3);
	}

	@Test
	void traceWorkerAddsTheHeadWaveOfTheThirdLayer() throws Exception
	{
		// source and receiver read the one entry: offset 0, and each ray is the 100 m default of pathLength
		Ensemble ensemble = new Ensemble();
		EnsembleTrace trace = trace(ensemble, 4, 0);
		// The value 20 is the one every position, offset and time read by the worker sees.
		hidden(ensemble, trace, 20);
		SyntheticTraceWorker worker = new SyntheticTraceWorker();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		float[] samples = samples(trace);
		// 750 samples at 4 ms span 3000 ms.
		assertEquals(750, samples.length);
		// third head wave: 2 * (100 * sqrt(7000^2 - 3000^2) / (7000 * 3000) + 500 * sqrt(7000^2 - 5000^2) / (7000 * 5000)) s = 200.2047 ms
		double late = 0.0002047;
		// Sample 50 falls at 200 ms, 0.2047 ms before the 200.2047 ms arrival, so its value lies
		// almost at the cosine's crest.
		assertEquals(100 * Math.cos(late / 0.007) * Math.exp(-late / 0.012), samples[50], 1e-2);
		// both travel times (100 m ray + 5000) land in the one entry
		assertEquals(5100, trace.header().getDouble(ensemble.dictionary().getEntryIndex("", "")), 1e-9);
	}

	@Test
	void traceWorker2StacksItsFivePeaksAtOneSecond() throws Exception
	{
		// zero offset: every peak's time is 1000 * sqrt(thickness^2) ms; the noise is below 0.2
		Ensemble ensemble = new Ensemble();
		EnsembleTrace trace = trace(ensemble, 4, 0);
		hidden(ensemble, trace, 0);
		SyntheticTraceWorker2 worker = new SyntheticTraceWorker2();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		float[] samples = samples(trace);
		assertEquals(750, samples.length);
		// Sample 250 falls at 1000 ms, where the five peaks coincide and add to 25, give or take
		// the noise.
		assertEquals(25, samples[250], 0.2);
		// Sample 500 lies 1 s after the stacked peak, so besides the noise only its decay tail
		// exp(-1 / 0.012) times 25 can remain.
		assertEquals(0, samples[500], 0.2 + 25 * Math.exp(-1 / 0.012));
	}

	@Test
	void ensembleWorkerStopsAtItsHiddenShotTableColumns() throws Exception
	{
		// the synthetic geometry has 1000 shots, but its shot-table columns are all named "" and fall into one, so
		// that the first shot (id 1000) is not found: SyntheticCreator line 179 stops, and the ensemble stays empty
		SyntheticEnsembleWorker worker = new SyntheticEnsembleWorker();
		// The source must prepare successfully before it is polled for ensembles.
		assertTrue(worker.prepareSource());
		assertTrue(worker.hasMoreEnsembles());
		assertEquals(100 / 1000.01, worker.percentDone(), 1e-9);
		assertEquals(0, worker.nextEnsemble().traceCount());
	}

	@Test
	void ensembleWorker2PairsEachMasterWithItsNeighbours() throws Exception
	{
		// 400 masters at offsets 25, 75 ... 19975; preparing writes the velocity 2000 to the hidden key, which the
		// half width and the record length then read: the first master takes the 41 traces at 0..2000 m, 500 samples
		SyntheticEnsembleWorker2 worker = new SyntheticEnsembleWorker2();
		assertTrue(worker.prepareSource());
		assertTrue(worker.hasMoreEnsembles());
		Ensemble ensemble = worker.nextEnsemble();
		// 41 traces over 0..2000 m gives a 50 m trace spacing.
		assertEquals(41, ensemble.traceCount());
		assertEquals(500, ensemble.trace(0).data().length());
		assertEquals(100 / 400.01, worker.percentDone(), 1e-9);
	}
}
