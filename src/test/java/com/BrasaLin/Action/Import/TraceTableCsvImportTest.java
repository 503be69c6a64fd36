/*
 * Tests TraceTableCsvImport on a project from TraceFloatImportTest. A three-row CSV with typed
 * column names is written into the project folder and the import is run. The result is then read
 * back from the project folder as a TraceTable_Huge. Afterwards the old TraceTable folder and the
 * CSV itself are gone, and the context holds no trace table.
 */
package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TraceTableCsvImport rebuilds the open project's trace table from a CSV file with typed column names. */
class TraceTableCsvImportTest
{
	@Test
	void rebuildsTraceTableFromCsv(@TempDir Path home) throws Exception
	{
		RefractionContext context = TraceFloatImportTest.openProject(home, "csv");
		File project = new File(context.projectPath());
		// The header names are ShotIn and OffsetFl, and the rows are (101, 100), (101, 200) and
		// (102, 100).
		Files.writeString(project.toPath().resolve("traces.csv"), "ShotIn,OffsetFl\n101,100\n101,200\n102,100\n");

		TraceTableCsvImport action = new TraceTableCsvImport();
		// the file name setting; its key and the file's folder and extension are hidden strings (""),
		// so the file is looked for in the project folder itself
		action.parameters.string_put("", "traces.csv");
		assertTrue(action.perform(SegyImporter2Test.MONITOR));

		// the new table's folder is the project folder plus a hidden name: the project folder itself is
		// deleted, trace table and all (TraceTableCsvImport.java:113-115), and the new table written in its place
		assertFalse(new File(project, "TraceTable").exists());
		assertFalse(new File(project, "traces.csv").exists());
		TraceTable_Huge table = new TraceTable_Huge(project.getPath());
		assertEquals(3, table.rowCount());
		// every name ends with the hidden type suffixes: the last test wins, each column is Long, its name cut by two (:129-147)
		assertEquals(List.of("Shot", "Offset"), table.columns());
		assertEquals(DataType.Long, table.column_type(1));
		// Row 1, column 1 is the second row's offset 200; row 2, column 0 is the third row's shot
		// 102.
		assertEquals(200, table.getLong(1, 1));
		assertEquals(102, table.getLong(2, 0));
		// the project's trace table is opened again from its usual folder, which is gone
		assertNull(context.getTraceTableWrapper());
	}
}
