/*
 * Builds on disk the line project that the stack and synthetic tests open: shot and receiver
 * tables, a SEG-Y file of ten synthetic traces, a trace table indexing them, and a file table
 * pointing at the SEG-Y. It then opens the project through the RefractionContext singleton with a
 * 50 m grid. Because open changes the shared home path and the context, the tests call it before
 * opening the main window. Two UI helpers sit beside it: choose presses a button and answers the
 * file chooser it shows, and stackMenu finds StackMenu's menu on a bar.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * A 2D line project for the stack tests (50 m bins along x): shots 1 to 10 at
 * x = 500 - 50 s and receivers 1 to 10 at x = 500 + 50 r, on y = 0, and the
 * traces from shot s to receiver s, whose midpoints all lie at x = 500 and
 * whose offsets are 100 s. Each trace (SAMPLES samples, INTERVAL ms) holds one
 * reflection, a Gaussian pulse on the moveout curve of T0 ms and VELOCITY m/s.
 */
public class StackProject
{
	/**
	 * The far trace, s = 10, has a moveout of 500 ms and arrives at sqrt(400² + 500²) ≈ 640 ms.
	 * That is well inside the 300 × 4 = 1200 ms record.
	 */
	public static final double T0 = 400.0;
	public static final double VELOCITY = 2000.0;
	public static final int SAMPLES = 300;
	public static final float INTERVAL = 4.0f;

	/**
	 * Shots run from x = 450 (s = 1) down to 0 (s = 10), and receivers from 550 up to 1000. Shot s
	 * and receiver s are therefore 100 s apart, with their midpoint at 500.
	 */
	static void saveStations(File file, boolean shots) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(shots ? "shots" : "receivers");
		int station = table.column_append("Station", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int y = table.column_append("Y", DataType.Double);
		for (int s = 1; s <= 10; s++)
		{
			int row = table.row_increment();
			table.putInt(row, station, s);
			table.putDouble(row, x, shots ? 500.0 - 50.0 * s : 500.0 + 50.0 * s);
			table.putDouble(row, y, 0.0);
		}
		table.saveBinary(file.getPath());
	}

	/* clicks the button and picks the file in the file chooser that it shows */
	public static void choose(Runnable click, File file) throws Exception
	{
		// The click is posted rather than waited on, because the modal chooser it shows would
		// block invokeAndWait until closed.
		SwingUtilities.invokeLater(click);
		JFileChooser chooser = null;
		// Polls up to 200 times, 50 ms apart, for a showing dialog whose first content component
		// is a JFileChooser.
		for (int i = 0; chooser == null && i < 200; i++, Thread.sleep(50))
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser)
					chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
		assertNotNull(chooser, "no file chooser showed");
		JFileChooser shown = chooser;
		SwingUtilities.invokeAndWait(() -> {
			shown.setSelectedFile(file);
			shown.approveSelection();
		});
		GliTestProject.settle();
	}

	/* StackMenu's menu on the main window's bar (its title is a hidden string) */
	public static JMenu stackMenu(JMenuBar bar)
	{
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu menu = bar.getMenu(i);
			// A menu is recognised by its first item's first action listener being a StackMenu.
			if (menu.getItemCount() > 0 && menu.getItem(0) != null && menu.getItem(0).getActionListeners()[0] instanceof StackMenu)
				return menu;
		}
		// fail always throws, and its generic return type lets it stand as the return value.
		return fail("no stack menu");
	}

	/* the project's file table: line.sgy in the project folder */
	public static void saveFiles(File project) throws Exception
	{
		// Sequence 1 matches the FileIndex of 1 written into every trace header, and the folder is
		// the project folder itself, where line.sgy is written.
		Table_Memory files = new Table_Memory();
		files.setName("files");
		int sequence = files.column_append("Sequence", DataType.Int);
		int fileName = files.column_append("Name", DataType.Text);
		int folder = files.column_append("Folder", DataType.Text);
		int row = files.row_increment();
		files.putInt(row, sequence, 1);
		files.putString(row, fileName, "line.sgy");
		files.putString(row, folder, project.getPath());
		files.saveBinary(new File(project, "Files.table").getPath());
	}

	/* makes the project in a new home and opens it */
	public static RefractionContext open(Path home, String name) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), name);
		// mkdirs returns false for a folder that already exists, so a leftover project fails here
		// instead of being reused.
		assertTrue(new File(project, "TraceTable").mkdirs());
		saveStations(new File(project, "Shots.table"), true);
		saveStations(new File(project, "Receivers.table"), false);

		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int receiver = traces.dictionary().addEntry("Trace", "Receiver", DataType.Int);
		int fileIndex = traces.dictionary().addEntry("Trace", "FileIndex", DataType.Int);
		int fileTrace = traces.dictionary().addEntry("Trace", "FileTrace", DataType.Long);
		// Trace s joins shot s to receiver s, and FileTrace s - 1 is its zero-based position in
		// line.sgy.
		for (int s = 1; s <= 10; s++)
		{
			EnsembleTrace trace = traces.addTrace();
			trace.header().putInt(shot, s);
			trace.header().putInt(receiver, s);
			trace.header().putInt(fileIndex, 1);
			trace.header().putLong(fileTrace, s - 1);
			// The offset is 100 s metres, so the moveout in ms is 1000 × 100 s / 2000 = 50 s. For
			// s = 4 that is 200 ms, giving an arrival at sqrt(400² + 200²) ≈ 447 ms.
			double moveout = 1000.0 * 100.0 * s / VELOCITY;
			double time = Math.sqrt(T0 * T0 + moveout * moveout);
			float[] samples = new float[SAMPLES];
			for (int i = 0; i < SAMPLES; i++)
				samples[i] = (float) Math.exp(-Math.pow((i * INTERVAL - time) / 8.0, 2));
			trace.data().insertArray(samples, SAMPLES);
			trace.data().setSampleInterval(INTERVAL);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(project, "line.sgy").getPath();
		exporter.sampleInterval = INTERVAL;
		exporter.sampleCount = SAMPLES;
		exporter.prepareFile();
		exporter.appendEnsemble(traces, false);
		// The trace table gets the same ensemble as the SEG-Y file, so its headers index those
		// exact traces, and finishedAppending closes the appending.
		TraceTable_Huge table = new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);

		saveFiles(project);

		RefractionContext context = RefractionContext.getInstance();
		// The project is opened by name from the statics project path under the new home, and a
		// grid with 50 m spacing gives the 50 m bins along x.
		context.openProject(name);
		RotatedGrid line = new RotatedGrid();
		line.setSpacing(50.0);
		context.setTransform(line);
		return context;
	}
}
