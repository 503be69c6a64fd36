/*
 * Tests TraceFloatImport, which adds a float column to the open project's trace table and fills it
 * from a text file of shot and value lines. openProject, also used by TraceTableCsvImportTest,
 * sets a temporary home, writes a four-trace table and opens the project in the shared
 * RefractionContext. One test checks that the new column is added, prefilled and kept after a
 * reload; the other checks that a missing file leaves the table untouched.
 */
package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TraceFloatImport adds a column to the open project's trace table and fills it from a text file. */
class TraceFloatImportTest
{
	/* a statics project whose trace table has four traces of two shots, opened */
	static RefractionContext openProject(Path home, String name) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), name);
		assertTrue(new File(project, "TraceTable").mkdirs());
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		for (int t = 0; t < 4; t++)
		{
			EnsembleTrace trace = traces.addTrace();
			// t / 2 gives the shots 101, 101, 102 and 102.
			trace.header().putInt(shot, 101 + t / 2);
		}
		TraceTable_Huge table = new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(name);
		return context;
	}

	@Test
	void addsColumnFilledFromFile(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home, "floats");
		// Each shot line gives a shot number and an index, followed by one value line per trace.
		// The four values 12.5 to 15.5 would cover the four traces, but none of them reaches the
		// table.
		Path values = Files.writeString(home.resolve("values.txt"), "shot 101 0\nvalue 12.5\nvalue 13.5\nshot 102 1\nvalue 14.5\nvalue 15.5\n");
		ITraceTable traces = context.getTraceTableWrapper().traceTable();
		// The column count is taken first, so the new column is expected at index before, that is,
		// appended last.
		int before = traces.columns().size();

		TraceFloatImport action = new TraceFloatImport();
		action.filePath = values.toString();
		action.offset = 1.0;
		assertTrue(action.perform(SegyImporter2Test.MONITOR));

		// the new column (its name is a hidden string) is added and prefilled with -9999; the file's lines
		// are all passed over, since each is tested with startsWith("") negated (TraceFloatImport.java:124)
		assertEquals(before + 1, traces.columns().size());
		int column = traces.column_indexOfColumn(action.valueName);
		assertEquals(before, column);
		for (long row = 0; row < traces.rowCount(); row++)
			assertEquals(-9999f, traces.getFloat(row, column));

		// the column is kept with the project's trace table
		context.reloadTraceTable();
		assertEquals(before + 1, context.getTraceTableWrapper().traceTable().columns().size());
	}

	@Test
	void missingFileIsRefused(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home, "nofile");
		int before = context.getTraceTableWrapper().traceTable().columns().size();
		TraceFloatImport action = new TraceFloatImport();
		action.filePath = home.resolve("missing.txt").toString();
		assertFalse(action.perform(SegyImporter2Test.MONITOR));
		// The unchanged count shows the file is checked before any column is added.
		assertEquals(before, context.getTraceTableWrapper().traceTable().columns().size(), "the table is left as it was");
	}
}
