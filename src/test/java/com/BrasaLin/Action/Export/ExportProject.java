/*
 * Builds the small statics project that the export tests share and opens it in RefractionContext.
 * open sets the application home, writes the shot and receiver station tables with saveStations,
 * and writes a six-trace table into the project's TraceTable folder. Only then does it call
 * openProject, so all those files are in place when the project opens. MONITOR is a progress
 * monitor that drops every message.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.nio.file.Path;

/** A statics project for the export tests: two shots and three receivers on a line, six traces with picks, opened. */
class ExportProject
{
	static final IProgressMonitor MONITOR = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percent) {}
	};

	static void saveStations(File file, int first, double x0) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("stations");
		int station = table.column_append("Station", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int y = table.column_append("Y", DataType.Double);
		int z = table.column_append("Z", DataType.Double);
		// Three stations 100 apart. Shots 101-103 sit at x 0, 100 and 200, receivers 1-3 at x 50,
		// 150 and 250, all at y 0 and z 50.
		for (int i = 0; i < 3; i++)
		{
			int row = table.row_increment();
			table.putInt(row, station, first + i);
			table.putDouble(row, x, x0 + 100.0 * i);
			table.putDouble(row, y, 0.0);
			table.putDouble(row, z, 50.0);
		}
		table.saveBinary(file.getPath());
	}

	static RefractionContext open(Path home, String name) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), name);
		File folder = new File(project, "TraceTable");
		// mkdirs returns false if the folder already exists, so each call needs a new project name
		// or a new home.
		assertTrue(folder.mkdirs());
		saveStations(new File(project, "Shots.table"), 101, 0.0);
		saveStations(new File(project, "Receivers.table"), 1, 50.0);
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int receiver = traces.dictionary().addEntry("Trace", "Receiver", DataType.Int);
		int pick = traces.dictionary().addEntry("Trace", "Pick", DataType.Float);
		// t / 3 and t % 3 pair each of shots 101 and 102 with receivers 1-3, and the pick is 20 +
		// t. For example, t = 4 gives shot 102, receiver 2, pick 24.0.
		for (int t = 0; t < 6; t++)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putInt(shot, 101 + t / 3);
			trace.header().putInt(receiver, 1 + t % 3);
			trace.header().putFloat(pick, 20.0f + t);
		}
		TraceTable_Huge table = new TraceTable_Huge(folder.getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		// Appending is finished before the context opens the project, so all six rows are in the
		// table it reads.
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(name);
		return context;
	}
}
