package com.BrasaLin.Ensemble.Worker.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.Segy.SegyViewerTest;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SEG-Y source worker reads the traces of its files, a block at a time, and names the file they come from. */
class SegyImportWorkerTest
{
	@Test
	void readsTheTracesOfItsFiles(@TempDir Path dir) throws Exception
	{
		Path first = SegyViewerTest.writeSegy(dir.resolve("a.sgy"), 3);
		Path second = SegyViewerTest.writeSegy(dir.resolve("b.sgy"), 2);
		SegyImportWorker worker = new SegyImportWorker();
		// the file list and the dictionary file share the one key "" of the hidden strings: only the files are given
		worker.addFileName(first.toString());
		worker.addFileName(dir.resolve("missing.sgy").toString());
		worker.addFileName(second.toString());
		assertTrue(worker.prepareSource());

		assertTrue(worker.hasMoreEnsembles());
		Ensemble ensemble = worker.nextEnsemble();
		assertEquals(3, ensemble.traceCount());
		float[] samples = new float[4];
		ensemble.trace(2).data().copyToArray(samples);
		assertArrayEquals(new float[] { 20, 21, 22, 23 }, samples);
		assertEquals(first.toString(), worker.sourceInfo.properties.get(""));
		assertEquals(60, worker.percentDone(), 1e-9);

		assertTrue(worker.hasMoreEnsembles());
		assertEquals(2, worker.nextEnsemble().traceCount());
		assertEquals(second.toString(), worker.sourceInfo.properties.get(""));
		assertEquals(100, worker.percentDone(), 1e-9);
		assertFalse(worker.hasMoreEnsembles());

		// a sequence started over (EnsembleIterator.reset) reads the two files once more, not twice
		worker.resetInputWorker();
		int traces = 0;
		while (worker.hasMoreEnsembles())
			traces += worker.nextEnsemble().traceCount();
		assertEquals(5, traces);
		assertEquals(100, worker.percentDone(), 1e-9);
	}
}
