/*
 * Writes a project "line1" with two shot stations, three receiver stations and a trace table
 * grouped by shot, then opens it and checks what the RefractionContext exposes. It also closes the
 * database and checks that an unknown project name throws.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.JDBC.ElementCollection;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A project folder opens: its shot and receiver tables with their station maps, its trace table, shot gathers and its database. */
class RefractionContextTest
{
	static void saveStations(String path, int... stations) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("stations");
		int station = table.column_append("Station", DataType.Int);
		for (int value : stations)
			table.putInt(table.row_increment(), station, value);
		table.saveBinary(path);
	}

	@Test
	void opensProjectFolder(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "line1");
		assertTrue(project.mkdirs());
		saveStations(new File(project, "Shots.table").getPath(), 101, 102);
		saveStations(new File(project, "Receivers.table").getPath(), 7, 8, 9);

		Ensemble template = new Ensemble();
		int shot = template.dictionary().addEntry("Trace", "Shot", DataType.Int);
		File traceFolder = new File(project, "TraceTable");
		assertTrue(traceFolder.mkdir());
		TraceTable_Huge traces = new TraceTable_Huge(traceFolder.getPath(), "Trace", template, 4);
		for (int s : new int[] { 101, 102 })
		{
			// The same template is reused for each shot. Its traces are cleared and its dictionary
			// is kept, so entry shot stays valid.
			template.clearTraces(false);
			// Shot 101 gets three traces and shot 102 two, five rows in all.
			for (int t = 0; t < (s == 101 ? 3 : 2); t++)
				template.addTrace().header().putInt(shot, s);
			traces.appendEnsemble(template);
		}
		traces.finishedAppending(null);

		RefractionContext context = RefractionContext.getInstance();
		context.openProject("line1");
		assertEquals("line1", context.getProjectName());
		assertEquals(2, context.shotTable().row_count());
		// Station 9 is the third receiver written, so it maps to row 2.
		assertEquals(2, context.receiverIndexMap().get(9));
		assertEquals(5, context.getTraceTableWrapper().traceTable().rowCount());

		Ensemble gather = new Ensemble();
		// Only the rows whose Shot is 102 are loaded, which is two traces.
		context.ensemble_Shot(gather, 102, false);
		assertEquals(2, gather.traceCount());
		// Rows 1 to 10 are asked for, but the table holds only rows 0 to 4, so 4 traces come back
		// and replace the 2 loaded before.
		context.fillEnsemble(gather, 1, 10, false);
		assertEquals(4, gather.traceCount(), "fills from row 1 to the table's end, afresh");

		assertTrue(context.getDatabase() instanceof ElementCollection);
		context.closeDatabase();
		// openProject("missing") must throw.
		assertThrows(Exception.class, () -> context.openProject("missing"));
	}
}
