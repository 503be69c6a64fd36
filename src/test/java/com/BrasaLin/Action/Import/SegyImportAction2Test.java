/*
 * Writes a four-trace SEG-Y volume and an empty header dictionary, then runs SegyImportAction2
 * with its five settings put in the order the import dialog puts them. It then checks where the
 * action stops. The assertions show the SEG-Y file name ending up in both the stack type and the
 * dictionary's file name, and the log folder left empty.
 */
package com.BrasaLin.Action.Import;

import static com.SoldeBex.Ensemble.Tools_Ensemble.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A post-stack volume from a SEG-Y file through SegyImportAction2, its settings put as SegyImportDialog's OK puts
 * them. Their names are hidden strings, so all five share the key "" and the last one, the SEG-Y file, is read for
 * each: as the stack type (so not post-stack) and as the header dictionary, which the SEG-Y file is not
 * (SegyImportAction2:205). Nothing is written.
 */
class SegyImportAction2Test
{
	@Test
	void stopsWhereTheSegyFileIsReadAsTheDictionary(@TempDir Path dir) throws Exception
	{
		// four traces on inlines 1-2 and crosslines 1-2, 25 m apart
		Ensemble volume = new Ensemble();
		// t / 2 and t % 2 lay the traces on a 2 by 2 grid. For example, t = 3 gives inline 2,
		// crossline 2, CdpX 25, CdpY 25.
		for (int t = 0; t < 4; t++)
		{
			EnsembleTrace trace = volume.addTrace();
			trace.header().putInt(volume.dictionary().addEntry(TRACE, INLINE, DataType.Int), 1 + t / 2);
			trace.header().putInt(volume.dictionary().addEntry(TRACE, CROSSLINE, DataType.Int), 1 + t % 2);
			trace.header().putDouble(volume.dictionary().addEntry(TRACE, "CdpX", DataType.Double), 25 * (t % 2));
			trace.header().putDouble(volume.dictionary().addEntry(TRACE, "CdpY", DataType.Double), 25 * (t / 2));
			// Each trace has the three samples t, 1 and -1 at interval 4, matching the exporter's
			// sampleInterval and sampleCount.
			trace.data().insertArray(new float[] { t, 1, -1 }, 3);
			trace.data().setSampleInterval(4);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = dir.resolve("volume.sgy").toString();
		exporter.sampleInterval = 4;
		exporter.sampleCount = 3;
		// The file is prepared before the traces are appended to it.
		exporter.prepareFile();
		exporter.appendEnsemble(volume, false);
		String dictionaryFile = dir.resolve("volume." + Segy_Dictionary.FILE_EXTENSIONS).toString();
		// A dictionary with no entries is given a file name next to the volume, so there is a
		// dictionary file whose path can be passed as a setting.
		new Segy_Dictionary().setFileName(dictionaryFile);
		File log = dir.resolve("log").toFile();
		assertTrue(log.mkdir());

		SegyImportAction2 action = new SegyImportAction2();
		// format, log folder, volume name, dictionary file, SEG-Y file
		action.parameters.string_put(SegyImporter2Test.KEY, "post-stack");
		action.parameters.string_put(SegyImporter2Test.KEY, log.getPath());
		action.parameters.string_put(SegyImporter2Test.KEY, "volume1");
		action.parameters.string_put(SegyImporter2Test.KEY, dictionaryFile);
		action.parameters.string_put(SegyImporter2Test.KEY, exporter.fileName);
		assertFalse(action.perform(SegyImporter2Test.MONITOR));

		assertTrue(action.failed);
		assertEquals(exporter.fileName, action.stackType);
		// The stack type is not "post-stack", so the post-stack flag stays off.
		assertFalse(action.isPostStack);
		assertEquals(exporter.fileName, action.segyDictionary.getFileName());
		// The SEG-Y file, taken as the dictionary's file, does not pass the dictionary's file
		// check.
		assertFalse(action.segyDictionary.isFileNameValid());
		assertEquals(0, log.list().length, "no volume is written");
	}
}
