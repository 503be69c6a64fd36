/*
 * Builds a small statics project in a temporary home folder, runs QcAction on its trace table and
 * checks which first-break picks survive. The project gets empty shot and receiver station tables
 * and a trace table written through TraceTable_Huge, and only then is it opened in the
 * RefractionContext singleton. After the action runs, the context's trace table is reloaded before
 * the FirstBreak column is read back row by row.
 */
package com.BrasaLin.Action.QC;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * QcAction, which the picking menu's QC parameter dialog would run (the dialog is not modal, its layout stopping on a
 * hidden place name, so the menu never runs it): a pick later than the extra limit goes first, then each pick too far
 * from its shot's median slowness; a shot with fewer picks than the detail threshold is left alone.
 */
class QcActionTest
{
	/**
	 * A progress monitor that ignores every message and percentage, so perform can run with no
	 * window behind it.
	 */
	static final IProgressMonitor MONITOR = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percent) {}
	};

	@Test
	void removesLateAndOutlyingPicks(@TempDir Path home) throws Exception
	{
		// Points the shared home at the JUnit temporary folder, so the project folder below is
		// made under it and each run starts from an empty tree.
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "qc");
		// mkdirs creates both the project folder and its TraceTable subfolder; false would mean
		// the folder was already there or could not be made.
		assertTrue(new File(project, "TraceTable").mkdirs());
		// One Station column with no rows, saved as both the shot and the receiver table before
		// the project is opened.
		Table_Memory stations = new Table_Memory();
		stations.setName("stations");
		stations.column_append("Station", DataType.Int);
		stations.saveBinary(new File(project, "Shots.table").getPath());
		stations.saveBinary(new File(project, "Receivers.table").getPath());
		// Trace t takes shots[t], offsets[t] and picks[t]; -9999 marks a trace with no pick, and
		// it is also the value a removed pick shows in the final assertion.
		int[] shots = { 1, 1, 1, 1, 1, 2, 2, 2 };
		float[] offsets = { 100, 200, 300, 400, 500, 100, 200, 300 };
		float[] picks = { 50, 100, 350, 200, 900, 50, 500, -9999 };
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int offset = traces.dictionary().addEntry("Trace", "Offset", DataType.Float);
		int pick = traces.dictionary().addEntry("Trace", "FirstBreak", DataType.Float);
		for (int t = 0; t < picks.length; t++)
		{
			traces.addTrace();
			traces.trace(t).header().putInt(shot, shots[t]);
			traces.trace(t).header().putFloat(offset, offsets[t]);
			traces.trace(t).header().putFloat(pick, picks[t]);
		}
		// Writes the ensemble as the project's trace table; the appends are closed with
		// finishedAppending before openProject reads the folder.
		TraceTable_Huge table = new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("qc");

		QcAction qc = new QcAction();
		// Extra limit 800: of all the picks, only 900 is later than this.
		qc.extraEnabled = true;
		qc.extraValue = 800;
		// Value threshold 100 and detail threshold 3. Shot 1, with five picks, is checked against
		// its median slowness, where 200 at 400 m fits 0.5 ms/m exactly. Shot 2 has only two valid
		// picks and is not checked.
		qc.parameters.double_put(QcAction.VALUE_THRESHOLD, 100);
		qc.parameters.double_put(QcAction.DETAIL_THRESHOLD, 3);
		qc.parameters.bool_put(QcAction.DETAIL_ENABLED, true);
		assertTrue(qc.perform(MONITOR));
		// Two picks go: 900 because it is late and 350 because it is an outlier.
		assertEquals(2, qc.removed);

		// Reloads the table so the rows read below are the ones the action stored.
		context.reloadTraceTable();
		ITraceTable kept = context.getTraceTableWrapper().traceTable();
		int column = kept.column_indexOfColumn("FirstBreak");
		float[] left = new float[picks.length];
		for (int row = 0; row < left.length; row++)
			left[row] = kept.getFloat(row, column);
		// 900 is late; 350 lies 200 ms from 0.5 ms/m x 300 m; shot 2 has two picks, fewer than the detail threshold
		assertArrayEquals(new float[] { 50, 100, -9999, 200, -9999, 50, 500, -9999 }, left);
	}
}
