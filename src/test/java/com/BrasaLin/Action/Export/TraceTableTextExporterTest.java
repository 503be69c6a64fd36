/*
 * Sends the trace table on a project from ExportProject out through the text export and back in
 * through the CSV import. The export must succeed and write seven lines into the project folder.
 * The import then reads that file, deletes the project's TraceTable folder and fails on the first
 * data row. It leaves an empty one-column table in the project folder and no trace table in the
 * context.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.Import.TraceTableCsvImport;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trace table goes out as text (TraceTableTextExporter) and comes back as CSV (TraceTableCsvImport), as
 * TraceTablePanel runs them. The file name setting's key, the folder, the extension, the type suffixes and the
 * separator are hidden strings (TraceTableTextExporter.java:110-141): the file is the project folder plus the
 * name, and names and values run together. The import reads that same file back as a single column.
 */
class TraceTableTextExporterTest
{
	@Test
	void exportsTextAndImportsItBack(@TempDir Path home) throws Exception
	{
		RefractionContext context = ExportProject.open(home, "text");
		File project = new File(context.projectPath());

		TraceTableTextExporter export = new TraceTableTextExporter();
		export.parameters.string_put("", "traces");
		assertTrue(export.perform(ExportProject.MONITOR));
		List<String> lines = Files.readAllLines(project.toPath().resolve("traces"));
		// Seven lines: one header line plus one line for each of the six traces.
		assertEquals(7, lines.size());
		assertEquals("ShotReceiverPick", lines.get(0));
		// The first trace has shot 101, receiver 1 and pick 20.0, giving 101120.0; the last has
		// shot 102, receiver 3 and pick 25.0, giving 102325.0.
		assertEquals("101120.0", lines.get(1));
		assertEquals("102325.0", lines.get(6));

		TraceTableCsvImport reimport = new TraceTableCsvImport();
		reimport.parameters.string_put("", "traces");
		assertFalse(reimport.perform(ExportProject.MONITOR));
		// the import's folder is the project folder plus a hidden name: the project folder is emptied, trace table
		// and all (TraceTableCsvImport.java:113-115), and the new table begun in its place. The one header token
		// ends with every (empty) type suffix: a Long column, its name cut by two; the first row's run-together
		// values are no whole number, so the import stops there
		assertTrue(reimport.failed);
		// This is the message Java's whole-number parsing gives for text that contains a decimal
		// point.
		assertEquals("For input string: \"101120.0\"", reimport.errorMessage);
		assertFalse(new File(project, "TraceTable").exists());
		// After the failed import the context holds no trace table.
		assertNull(context.getTraceTableWrapper());
		TraceTable_Huge table = new TraceTable_Huge(project.getPath());
		// The single column is ShotReceiverPick with its last two characters dropped.
		assertEquals(List.of("ShotReceiverPi"), table.columns());
		assertEquals(0, table.rowCount());
	}
}
