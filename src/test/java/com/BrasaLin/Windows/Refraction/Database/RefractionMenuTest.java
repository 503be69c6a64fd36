/*
 * Writes a project of four traces, both as a SEG-Y file and as a trace table, under a temporary
 * home, then opens it with small sort buffers and the main window and clicks RefractionMenu items.
 * Reset is checked by the trace table wrapper being replaced while still holding four rows. Sort
 * runs in the action window, whose outcome dialog is awaited by polling, and the error text caught
 * meanwhile is searched for the place where the sort stopped.
 */
package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.Sort.SortParameters;
import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Stack.StackProject;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RefractionMenu on the main window: all its items from the start, reset opens the project again, and the sort item
 * runs TraceSorter on the project's traces in the action window, up to the trace-header key that its hidden strings leave empty.
 */
class RefractionMenuTest
{
	/* a project whose trace table has four traces of ten samples, kept in a SEG-Y file that its file table names */
	static void makeProject(File project) throws Exception
	{
		assertTrue(new File(project, "TraceTable").mkdirs());
		Ensemble traces = new Ensemble();
		// Shot, FileIndex and FileTrace are added to the header dictionary, and their returned
		// indexes address the values put on each trace.
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int fileIndex = traces.dictionary().addEntry("Trace", "FileIndex", DataType.Int);
		int fileTrace = traces.dictionary().addEntry("Trace", "FileTrace", DataType.Long);
		for (int t = 0; t < 4; t++)
		{
			EnsembleTrace trace = traces.addTrace();
			// Integer division pairs the traces: t 0 and 1 get shot 102, and t 2 and 3 get shot
			// 101.
			trace.header().putInt(shot, 102 - t / 2);
			trace.header().putInt(fileIndex, 1);
			// Every trace points at file 1, at trace t within it, which matches the order in which
			// the exporter writes them.
			trace.header().putLong(fileTrace, t);
			float[] samples = new float[10];
			// Each trace has one spike of value t + 1 at sample t, so the traces differ; for
			// example, trace 2 has 3.0 at sample 2.
			samples[t] = 1 + t;
			trace.data().insertArray(samples, 10);
			trace.data().setSampleInterval(2);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(project, "line.sgy").getPath();
		exporter.sampleInterval = 2;
		// The file's sample interval and count match the traces' own, 2 and 10.
		exporter.sampleCount = 10;
		exporter.prepareFile();
		exporter.appendEnsemble(traces, false);
		TraceTable_Huge table = new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		StackProject.saveFiles(project);
	}

	static JDialog messageDialog() throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JDialog) w;
			}
			Thread.sleep(100);
		}
		return fail("the action window reports no outcome");
	}

	@Test
	void sortRunsOnTheProjectTraces(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "sort");
		makeProject(project);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("sort");
		SortParameters memory = new SortParameters();
		// The parameters are set before the window opens, so the sort item takes its buffers from
		// them.
		memory.bufferSize = 0.01;
		memory.chunkSize = 0.01;
		context.setSortParameters(memory);

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			JMenu menu = DatabaseMenuTest.menuOf(window.getJMenuBar(), RefractionMenu.class);
			assertEquals(10, menu.getItemCount(), "primary sort, reset, -, sort parameters, -, sort, refresh, -, load station values, velocity basemap");

			ITraceTable_Wrapper before = context.getTraceTableWrapper();
			SwingUtilities.invokeAndWait(() -> menu.getItem(1).doClick());
			assertNotSame(before, context.getTraceTableWrapper(), "reset opens the project again from its folder");
			assertEquals(4, context.getTraceTableWrapper().traceTable().rowCount());

			System.setErr(new PrintStream(errors, true));
			// Item 5 is sort; its outcome dialog is awaited by polling rather than by the click
			// itself.
			SwingUtilities.invokeAndWait(() -> menu.getItem(5).doClick());
			JDialog message = messageDialog();
			SwingUtilities.invokeAndWait(() -> message.dispose());
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			// Restoring the stream before printing keeps the caught text in the real log.
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		// the sort counted the samples, took its buffers from the sort parameters and read the first traces;
		// it stops where it looks up the trace-header key of its empty string table (TraceSorter.fillSortBuffers)
		String report = errors.toString();
		assertTrue(report.contains("The trace header has no entry"), report);
		assertTrue(report.contains("TraceSorter.fillSortBuffers"), report);
	}
}
