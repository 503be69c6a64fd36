/*
 * Runs SegyImportAction on one three-trace SEG-Y file with a one-entry dictionary. The test checks
 * that the dictionary passes every check, yet the run fails because the file list is empty.
 * SegyViewerTest.writeSegy supplies the file, and the folder listing afterwards shows that only
 * the two input files are there.
 */
package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.Segy.SegyViewerTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SEG-Y files to a standalone dataset (SegyMenu's "SEG-Y to dataset"): the dictionary is checked, then the files are read. */
class SegyImportActionTest
{
	@Test
	void checksTheDictionaryThenStopsAtTheFileList(@TempDir Path dir) throws Exception
	{
		String segy = SegyViewerTest.writeSegy(dir.resolve("a.sgy"), 3).toString();
		// the header entries it requires are hidden strings: each is the entry "" of the group ""
		Segy_Dictionary written = new Segy_Dictionary();
		written.addEntry("", "", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		String dictionaryFile = dir.resolve("headers." + Segy_Dictionary.FILE_EXTENSIONS).toString();
		written.setFileName(dictionaryFile);

		SegyImportAction action = new SegyImportAction();
		// the settings share the one key "" of the hidden strings: the dictionary file, put last, holds it
		action.parameters.stringList_put(SegyImporter2Test.KEY, List.of(segy));
		action.parameters.string_put(SegyImporter2Test.KEY, dictionaryFile);
		assertFalse(action.perform(SegyImporter2Test.MONITOR));

		// the dictionary is taken (strict headers by default); the file list is not there (SegyImportAction.java:173)
		assertTrue(action.failed);
		// strictHeaders is on even though no setting asked for it.
		assertTrue(action.strictHeaders);
		assertEquals(dictionaryFile, action.segyDictionary.getFileName());
		assertTrue(action.segyDictionary.isFileNameValid() && action.segyDictionary.hasEntry("", ""), "every check of the dictionary passes");
		assertTrue(action.segyFiles.isEmpty());
		// The listing is sorted, so the order in which File.list returns names does not matter.
		assertEquals(List.of("a.sgy", "headers." + Segy_Dictionary.FILE_EXTENSIONS), List.of(new File(dir.toString()).list()).stream().sorted().toList(),
			"no dataset is written");
	}
}
