/*
 * Provides a project builder, shared with TraceVelocityActionTest, and uses it to check how
 * TraceTableAction behaves. openProject writes shot and receiver station tables and a trace table
 * into a fresh project under the temporary home, then opens that project in the RefractionContext
 * singleton. The test captures standard error while perform runs. It then asserts that the action
 * reports failure, that the printed trace names execute, and that neither station table gained a
 * column.
 */
package com.BrasaLin.Action.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TraceTableAction (the picking menu's statistics item): shot and receiver fold and offset statistics. The
 * trace-table column names it looks for are hidden strings, so it finds no shot column and stops at the first row
 * it reads (TraceTableAction.java:145-173), before any statistics column is added.
 */
class TraceTableActionTest
{
	/**
	 * Silent progress monitor, also used by TraceVelocityActionTest.
	 */
	static final IProgressMonitor MONITOR = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percent) {}
	};

	/**
	 * Writes a station table with Station, X and Y columns and one row per given number. X is ten
	 * times the station and Y is zero, so station 3 lies at X 30.
	 */
	static void saveStations(File file, int... stations) throws Exception
	{
		Table_Memory table = new Table_Memory();
		// The table is named after its file, for example Shots.table.
		table.setName(file.getName());
		int station = table.column_append("Station", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int y = table.column_append("Y", DataType.Double);
		for (int value : stations)
		{
			// row_increment appends a row and returns its index, which the three puts then fill.
			int row = table.row_increment();
			table.putInt(row, station, value);
			table.putDouble(row, x, 10.0 * value);
			table.putDouble(row, y, 0.0);
		}
		table.saveBinary(file.getPath());
	}

	/* an open project: two shots, three receivers, and a trace per shot and receiver with its offset and first-break pick */
	static RefractionContext openProject(Path home, String name, float[] offsets, float[] picks) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), name);
		assertTrue(new File(project, "TraceTable").mkdirs());
		saveStations(new File(project, "Shots.table"), 1, 2);
		saveStations(new File(project, "Receivers.table"), 3, 4, 5);
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int receiver = traces.dictionary().addEntry("Trace", "Receiver", DataType.Int);
		int offset = traces.dictionary().addEntry("Trace", "Offset", DataType.Float);
		int pick = traces.dictionary().addEntry("Trace", "FirstBreak", DataType.Float);
		for (int t = 0; t < offsets.length; t++)
		{
			traces.addTrace();
			// Shot alternates 1, 2, 1, … and receiver cycles 3, 4, 5, so three traces give the
			// pairs (1,3), (2,4) and (1,5). picks must be at least as long as offsets, because
			// offsets.length bounds both arrays.
			traces.trace(t).header().putInt(shot, 1 + t % 2);
			traces.trace(t).header().putInt(receiver, 3 + t % 3);
			traces.trace(t).header().putFloat(offset, offsets[t]);
			traces.trace(t).header().putFloat(pick, picks[t]);
		}
		// The trace table is built from the ensemble's dictionary with the argument 4, then filled
		// and closed before the project is opened.
		TraceTable_Huge table = new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		// RefractionContext is a singleton, so openProject switches the one shared context to the
		// named project, and callers get back that same instance.
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(name);
		return context;
	}

	@Test
	void statisticsStopAtHiddenShotColumn(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home, "stats", new float[] { 20, 10, 30 }, new float[] { 10, 5, 15 });
		// Column counts taken before the run and compared afterwards, to show the action added
		// nothing to either table.
		int shotColumns = context.shotTable().column_count();
		int receiverColumns = context.receiverTable().column_count();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Standard error is redirected so the stack trace the action prints can be searched;
		// autoflush keeps the captured text complete.
		System.setErr(new PrintStream(errors, true));
		TraceTableAction action = new TraceTableAction();
		try
		{
			assertFalse(action.perform(MONITOR));
		}
		finally
		{
			// The finally block restores the real stream even when perform throws, then echoes
			// what was captured so it still appears in the test log.
			System.setErr(err);
			err.print(errors);
		}
		assertTrue(action.failed);
		// The expected frame names execute at the point where the action stops.
		assertTrue(errors.toString().contains("TraceTableAction.execute(TraceTableAction.java:173)"), errors.toString());
		assertEquals(shotColumns, context.shotTable().column_count());
		assertEquals(receiverColumns, context.receiverTable().column_count());
	}
}
