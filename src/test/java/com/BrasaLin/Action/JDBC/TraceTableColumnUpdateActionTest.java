/*
 * Runs TraceTableColumnUpdateAction on a three-row trace table and checks both outcomes. A known
 * column gets as far as opening its temporary database and fails there; an unknown column is
 * refused at once without setting failed. openProject, also used by TraceTableExportActionTest,
 * builds and opens the project and returns the live trace table, so its rows can be read after the
 * action. The first test captures System.err to find the stack trace through JdbcUtil.createSource
 * and execute.
 */
package com.BrasaLin.Action.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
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
 * TraceTableColumnUpdateAction, as TraceTablePanel's connect button runs it with the SQL edit dialog's text
 * "column = expression": it finds the column in the trace table and opens the temporary database of its first
 * batch, whose path and backend are hidden strings; the project backend then opens the working folder read-only,
 * which fails, and the job stops there (TraceTableColumnUpdateAction.java:167-172).
 */
class TraceTableColumnUpdateActionTest
{
	static final IProgressMonitor MONITOR = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percent) {}
	};

	/* an open project whose trace table has three traces with an Int column Static = 0, 1, 2 */
	static ITraceTable openProject(Path home, String name) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File folder = new File(new File(SharedApplicationData.staticsProjectPath(), name), "TraceTable");
		assertTrue(folder.mkdirs());
		Ensemble traces = new Ensemble();
		int statics = traces.dictionary().addEntry("Trace", "Static", DataType.Int);
		for (int t = 0; t < 3; t++)
			traces.addTrace().header().putInt(statics, t);
		TraceTable_Huge table = new TraceTable_Huge(folder.getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		RefractionContext.getInstance().openProject(name);
		return RefractionContext.getInstance().getTraceTableWrapper().traceTable();
	}

	@Test
	void updatesColumnUpToItsHiddenTemporaryDatabase(@TempDir Path home) throws Exception
	{
		ITraceTable table = openProject(home, "update");
		TraceTableColumnUpdateAction action = new TraceTableColumnUpdateAction();
		// the key TraceTablePanel puts the dialog's text under is a hidden string, as is the one read here
		action.parameters.string_put("", "Static = Static + 10");
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Autoflush is on, so the stack trace is in the buffer as soon as it is printed.
		System.setErr(new PrintStream(errors, true));
		boolean done;
		try
		{
			done = action.perform(MONITOR);
		}
		finally
		{
			System.setErr(err);
			// The captured text is replayed to the real stream so it still appears in the test
			// log.
			err.print(errors);
		}
		assertFalse(done);
		// perform returning false with failed set marks a failure during the run, as opposed to
		// the refusal in the next test.
		assertTrue(action.failed);
		String report = errors.toString();
		assertTrue(report.contains("JdbcUtil.createSource"), report);
		assertTrue(report.contains("TraceTableColumnUpdateAction.execute"), report);
		for (long row = 0; row < 3; row++)
			assertEquals(row, table.getInt(row, table.column_indexOfColumn("Static")), "the trace table is left as it was");
	}

	@Test
	void unknownColumnIsRefused(@TempDir Path home) throws Exception
	{
		openProject(home, "nocolumn");
		TraceTableColumnUpdateAction action = new TraceTableColumnUpdateAction();
		action.parameters.string_put("", "Elevation = 3");
		assertFalse(action.perform(MONITOR));
		// perform is false but failed is not set: the table has no Elevation column, and that
		// check rejects the update before any database work.
		assertFalse(action.failed, "refused before any database is opened");
	}
}
