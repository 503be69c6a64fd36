/*
 * Builds a small statics project in a temporary home and checks that ImportSequence hands out its
 * traces either as one gather per shot, in shot-table order, or in trace-table order in blocks. It
 * then checks that SegyImportWorker2 returns one ensemble per SEG-Y file and reads the same files
 * again after a reset. The home path and the opened project are held by shared singletons, so the
 * files are written to disk before openProject is called.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Segy.SegyViewerTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The import sources not tested elsewhere: the project's traces (ImportSequence) and the second SEG-Y reader. */
class ImportWorkersTest
{
	@Test
	void importSequenceGivesTheProjectByShotOrInBlocks(@TempDir Path home) throws Exception
	{
		// staticsProjectPath is derived from this home path, so it must be set before the project
		// folder is resolved.
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "shots");
		File traceFolder = new File(project, "TraceTable");
		assertTrue(traceFolder.mkdirs());
		Table_Memory shots = new Table_Memory();
		shots.setName("stations");
		int station = shots.column_append("Station", DataType.Int);
		// The rows are stored 102 then 101, so shot 102 comes first in the shot table although its
		// traces come last.
		for (int value : new int[] { 102, 101 })
			shots.putInt(shots.row_increment(), station, value);
		shots.saveBinary(new File(project, "Shots.table").getPath());
		Ensemble template = new Ensemble();
		int shot = template.dictionary().addEntry("Trace", "Shot", DataType.Int);
		TraceTable_Huge traces = new TraceTable_Huge(traceFolder.getPath(), "Trace", template, 4);
		// Five traces go in: three of shot 101, then two of shot 102.
		for (int s : new int[] { 101, 101, 101, 102, 102 })
			template.addTrace().header().putInt(shot, s);
		traces.appendEnsemble(template);
		// Completes the trace table on disk before the project that reads it is opened.
		traces.finishedAppending(null);
		RefractionContext.getInstance().openProject("shots");

		// by shot, in the order of the shot table
		ImportSequence source = new ImportSequence();
		assertTrue(source.isEnsembleSource());
		assertTrue(source.hasMoreEnsembles());
		// The first gather is shot 102 with its 2 traces; one of the two shots is done, which
		// gives 50 percent.
		assertEquals(2, source.nextEnsemble().traceCount());
		assertEquals(50, source.percentDone(), 1e-9);
		assertTrue(source.hasMoreEnsembles());
		Ensemble gather = source.nextEnsemble();
		assertEquals(3, gather.traceCount());
		// Trace 2 is the last of the three traces of shot 101.
		assertEquals(101, gather.trace(2).header().getInt(gather.dictionary().getEntryIndex("Trace", "Shot")));
		assertFalse(source.hasMoreEnsembles());

		// in trace-table order, a block of up to 1000 traces at a time
		source = new ImportSequence();
		// Sequential mode ignores the shot table: the 5 traces fit in one block of at most 1000,
		// so one call gives them all and 100 percent.
		source.setExecutionMode(ImportSequence.ExecutionMode.Sequential);
		assertTrue(source.hasMoreEnsembles());
		assertEquals(5, source.nextEnsemble().traceCount());
		assertEquals(100, source.percentDone(), 1e-9);
		assertFalse(source.hasMoreEnsembles());
	}

	@Test
	void segyImportWorker2ReadsItsFiles(@TempDir Path dir) throws Exception
	{
		SegyImportWorker2 worker = new SegyImportWorker2();
		worker.addFileName(SegyViewerTest.writeSegy(dir.resolve("a.sgy"), 3).toString());
		worker.addFileName(SegyViewerTest.writeSegy(dir.resolve("b.sgy"), 2).toString());
		// prepareSource is called after the file names are given and before the first read.
		assertTrue(worker.prepareSource());
		assertTrue(worker.hasMoreEnsembles());
		Ensemble ensemble = worker.nextEnsemble();
		assertEquals(3, ensemble.traceCount());
		float[] samples = new float[4];
		// Trace 1 of the file from writeSegy holds the samples 10 to 13.
		ensemble.trace(1).data().copyToArray(samples);
		assertArrayEquals(new float[] { 10, 11, 12, 13 }, samples);
		// After the first file, 3 of the 5 traces have been read: 60 percent.
		assertEquals(60, worker.percentDone(), 1e-9);
		assertTrue(worker.hasMoreEnsembles());
		assertEquals(2, worker.nextEnsemble().traceCount());
		assertFalse(worker.hasMoreEnsembles());

		// started over, it reads the two files once more, not twice
		worker.resetInputWorker();
		int traces = 0;
		while (worker.hasMoreEnsembles())
			traces += worker.nextEnsemble().traceCount();
		// 3 + 2 traces: each file is read once after the reset, so the list is not doubled.
		assertEquals(5, traces);
	}
}
