package com.BrasaLin.Ensemble.Worker.Export;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SEG-Y export of a processing sequence appends each ensemble to its file. */
class SegyExportWorkerTest
{
	@Test
	void appendsEachEnsembleToTheFile(@TempDir Path dir) throws Exception
	{
		String file = dir.resolve("out.sgy").toString();
		SegyExportWorker worker = new SegyExportWorker();
		new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing).add(worker);
		// file and header file share the hidden key; sample count and interval keep 500 and 4 ms
		worker.parameterTree().string_put("", file);
		float[] ramp = new float[500];
		for (int i = 0; i < ramp.length; i++)
			ramp[i] = i;
		for (int run = 0; run < 2; run++)
		{
			Ensemble ensemble = new Ensemble();
			trace(ensemble, 4, ramp);
			trace(ensemble, 4, constant(500, -2));
			worker.performWork(ensemble);
			assertTrue(worker.success, worker.errorMessage);
		}
		try (RandomAccessFile segy = new RandomAccessFile(file, "r"))
		{
			// file headers, then 4 traces of 240 header bytes and 500 floats
			assertEquals(3600 + 4 * (240 + 2000), segy.length());
			segy.seek(3200 + 16);
			assertEquals(4000, segy.readShort(), "sample interval in microseconds");
			segy.seek(3200 + 20);
			assertEquals(500, segy.readShort());
			segy.seek(3600 + 2 * 2240);
			assertEquals(3, segy.readInt(), "trace sequence number");
			segy.seek(3600 + 2 * 2240 + 240 + 4 * 123);
			assertEquals(123f, segy.readFloat(), 1e-3f);
			segy.seek(3600 + 3 * 2240 + 240 + 4 * 7);
			assertEquals(-2f, segy.readFloat(), 1e-5f);
		}
	}

	@Test
	void editorKeepsAStoredIntervalBelowOneMillisecond() throws Exception
	{
		SegyExportWorker worker = new SegyExportWorker();
		// the settings share the hidden key ""; the interval is put last, as getParametersFromWidget does
		worker.parameterTree().double_put("", 0.5);
		worker.editorWidget();
		assertEquals("0.5", worker.sampleIntervalField.getText());
		worker.getParametersFromWidget();
		assertEquals(0.5, worker.parameterTree().double_get("", 4.0));
	}
}
