package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.ParameterTree;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exports of RefractionPickingMenu, each run by its entry point on the fields the menu sets. Each opens its
 * output and then stops where it looks up a column or file name of its (empty) string table.
 */
class ExportActionsTest
{
	@Test
	void delayTimeExportStopsOnHiddenColumnNames(@TempDir Path home) throws Exception
	{
		ExportProject.open(home, "delay");
		DelayTimeExport export = new DelayTimeExport();
		export.outputPath = home.resolve("delay.txt").toString();
		assertFalse(export.perform(ExportProject.MONITOR));
		// the shot records find no station column (DelayTimeExport.java:174; the shot table has four columns), which
		// ends the export
		assertTrue(export.failed);
		assertEquals("Index -9999 out of bounds for length 4", export.errorMessage);
		assertEquals(0, new File(export.outputPath).length());
	}

	@Test
	void shotExportStopsOnHiddenColumnNamesWithAndWithoutCorrection(@TempDir Path home) throws Exception
	{
		ExportProject.open(home, "shots");
		for (boolean correction : new boolean[] { false, true })
		{
			ShotExport export = new ShotExport();
			export.fileName = home.resolve("shots" + correction + ".txt").toString();
			export.useCorrection = correction;
			assertFalse(export.perform(ExportProject.MONITOR));
			// the first shot's coordinates are read from no column (ShotExport.java:92-113), before the shot's
			// traces are gathered and moved out
			assertTrue(export.failed);
			assertEquals("Index -9999 out of bounds for length 4", export.errorMessage);
			assertEquals(0, new File(export.fileName).length());
		}
	}

	@Test
	void traceExportRefusesWithoutItsHiddenColumn(@TempDir Path home) throws Exception
	{
		ExportProject.open(home, "values");
		TraceExportAction export = new TraceExportAction();
		export.fileName = home.resolve("values.txt").toString();
		export.fieldName = "Pick";
		// the trace table has no column of the hidden name the export asks for first (TraceExportAction.java:208)
		assertFalse(export.perform(ExportProject.MONITOR));
		assertTrue(export.failed);
		assertFalse(new File(export.fileName).exists());
	}

	@Test
	void syntheticExportMakesItsFolderThenStopsOnHiddenFileNames(@TempDir Path home) throws Exception
	{
		SyntheticDataExporter export = new SyntheticDataExporter();
		export.outputPath = home.resolve("survey").toString();
		export.parameters = new ParameterTree();
		// the survey is made and its folder too; the three file names are the folder plus hidden names, so the
		// shot table is written to the folder itself, which fails (SyntheticDataExporter.java:113-115, 182)
		assertFalse(export.perform(ExportProject.MONITOR));
		assertTrue(new File(export.outputPath).isDirectory());
		assertEquals(0, new File(export.outputPath).list().length);
	}
}
