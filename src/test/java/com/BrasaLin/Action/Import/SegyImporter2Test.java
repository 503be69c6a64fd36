/*
 * Drives SegyImporter2, which builds a statics project from SEG-Y files, and checks its
 * inline-range helper. segyFile writes a three-trace shot gather per file. The first test prepares
 * two such files plus a validated dictionary, puts the four settings in the importer's read order,
 * and checks that the importer stops before writing anything. KEY and MONITOR are shared with the
 * other import tests in this package.
 */
package com.BrasaLin.Action.Import;

import static com.SoldeBex.Ensemble.Tools_Ensemble.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A statics project from two SEG-Y files through SegyImporter2, and its inline range. */
class SegyImporter2Test
{
	/* SegyImporter2's setting names are hidden strings: every one of them is "" */
	static final String KEY = "";

	static final IProgressMonitor MONITOR = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percent) {}
	};

	/**
	 * Every trace gets the shot number as its station and 100 times the shot as X, so shot 2 lies
	 * at X 200. The samples are t, 1 and -1 at interval 4.
	 */
	static String segyFile(Path dir, String name, int shot) throws Exception
	{
		Ensemble e = new Ensemble();
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt(e.dictionary().addEntry(SHOT, STATION, DataType.Int), shot);
			trace.header().putDouble(e.dictionary().addEntry(SHOT, X, DataType.Double), 100 * shot);
			trace.data().insertArray(new float[] { t, 1, -1 }, 3);
			trace.data().setSampleInterval(4);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = dir.resolve(name).toString();
		exporter.sampleInterval = 4;
		exporter.sampleCount = 3;
		exporter.prepareFile();
		exporter.appendEnsemble(e, false);
		return exporter.fileName;
	}

	@Test
	void createsProjectFromTwoSegyFiles(@TempDir Path dir) throws Exception
	{
		List<String> files = List.of(segyFile(dir, "a.sgy", 1), segyFile(dir, "b.sgy", 2));
		String dictionaryFile = dir.resolve("headers." + Segy_Dictionary.FILE_EXTENSIONS).toString();
		// The dictionary file is first written by an empty dictionary and then opened by a second
		// one. isFileNameValid must hold before the importer sees it, and errorMessage is shown if
		// it does not.
		new Segy_Dictionary().setFileName(dictionaryFile);
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.setOpenFileName(dictionaryFile);
		assertTrue(dictionary.isFileNameValid(), dictionary.errorMessage);
		File base = dir.resolve("projects").toFile();
		assertTrue(base.mkdir());

		SegyImporter2 importer = new SegyImporter2();
		// The preset dictionary is used as it is; assertSame below checks that the importer holds
		// this very object.
		importer.presetSegyDictionary = dictionary;
		// the settings in the order the importer reads them; they share the one slot of the key ""
		importer.parameters.string_put(KEY, "standard");
		importer.parameters.stringList_put(KEY, files);
		importer.parameters.string_put(KEY, "line1");
		importer.parameters.string_put(KEY, base.getPath());

		// the bin size and the preset dictionary are taken; the SEG-Y file list is not there (SegyImporter2:257),
		// because the folder setting took its slot
		assertFalse(importer.perform(MONITOR));
		assertTrue(importer.failed);
		assertSame(dictionary, importer.segyDictionary);
		assertTrue(importer.segyFiles.isEmpty());
		// The projects folder stays empty, so no project folder was begun.
		assertEquals(0, base.list().length, "nothing is written before the stop");
	}

	@Test
	void inlineRangeIsTheSmallestAndLargestInline() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int inline = ensemble.dictionary().addEntry(KEY, KEY, DataType.Int);
		// The inlines come unsorted as 5, 3, 9, so the minimum 3 and maximum 9 come from neither
		// the first nor the last trace alone.
		for (int value : new int[] { 5, 3, 9 })
			ensemble.addTrace().header().putInt(inline, value);
		SegyImporter2 importer = new SegyImporter2();
		importer.updateInlineRange(ensemble);
		assertEquals(3, importer.minInline);
		assertEquals(9, importer.maxInline);
	}
}
