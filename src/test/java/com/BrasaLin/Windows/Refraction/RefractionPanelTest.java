/*
 * Builds a small project with station and trace tables and a trace table, opens it in
 * RefractionContext, and drives RefractionWindow and RefractionPanel on the event thread. Each
 * test starts with openProject; pick and rebin then play the map's line pick and the rebin button,
 * waiting with await for the modal dialogs those raise, while the Outcome listener counts how
 * often the panel reports finished or cancelled. Later checks read what the rebin wrote back: the
 * context's grid or line, the traces' bin numbers, the fold grid, parameters and files in the
 * project folder. After each test openEmptyProject leaves a fresh project open, so the tables made
 * here do not reach later tests.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionManager;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Binning. RefractionWindow opens RefractionPanel as its callers do, and the panel stops while it lays itself out:
 * its title's place is a hidden string, "" (RefractionPanel.java:105), so the panel shows only its blank title, its map takes no
 * pick, and in replan mode it never rebins. The panel's own steps beyond that are run as its handlers would run them:
 * a line picked on the map opens the bin-grid editor, which rotates and moves the bin grid; reset gives the project's
 * grid back; stats and rebin run up to their hidden strings; with refraction work off a pick edits the velocity model
 * of a 2D line, which a rebin makes the line's.
 *
 * The trace-table and station-table columns the panel reads are hidden strings, all "": the projects here have a
 * column "" that stands for all of them (line, point and bin numbers; X, Y and the ignore flag of a station).
 */
public class RefractionPanelTest
{
	/* waits for what the call finds on the event thread */
	public static <T> T await(Callable<T> find) throws Exception
	{
		// Runs the call on the event thread so it sees Swing state between events; up to 200
		// tries, 50 ms apart (about ten seconds). An exception from the call is wrapped, and
		// invokeAndWait rethrows it as InvocationTargetException, ending the wait at once.
		for (int i = 0; i < 200; i++)
		{
			AtomicReference<T> found = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					found.set(find.call());
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			if (found.get() != null)
				return found.get();
			Thread.sleep(50);
		}
		// fail throws, so nothing is returned past it.
		return fail("nothing showed");
	}

	/**
	 * Looks once, without waiting, and returns the first showing window of the type in
	 * Window.getWindows order, or null; await repeats it.
	 */
	public static <T> T showing(Class<T> type)
	{
		for (Window w : Window.getWindows())
			if (w.isShowing() && type.isInstance(w))
				return type.cast(w);
		return null;
	}

	/**
	 * Depth-first search for a button with exactly this text, null when none; text must not be
	 * null, since equals is called on it.
	 */
	public static AbstractButton button(Container root, String text)
	{
		for (Component c : root.getComponents())
		{
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/* stations 0 and 70 in both tables (column ""), at the map positions X, Y; traces of stations 0, 0 and 70 */
	static RefractionContext openProject(Path home, String name) throws Exception
	{
		// staticsProjectPath depends on the home path, so it is set before the project folder is
		// named.
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), name);
		assertTrue(new File(project, "TraceTable").mkdirs());
		// Rows are station, X, Y: shot station 70 lies at X 400, and both receivers lie at Y 300.
		double[][] shots = { { 0, 0, 0 }, { 70, 400, 0 } };
		double[][] receivers = { { 0, 0, 300 }, { 70, 400, 300 } };
		// One loop writes both tables; each pair is a file name and its rows, cast back inside.
		for (Object[] table : new Object[][] { { "Shots.table", shots }, { "Receivers.table", receivers } })
		{
			Table_Memory stations = new Table_Memory();
			stations.setName("stations");
			int id = stations.column_append("", DataType.Int);
			int x = stations.column_append("X", DataType.Double);
			int y = stations.column_append("Y", DataType.Double);
			for (double[] s : (double[][]) table[1])
			{
				int row = stations.row_increment();
				stations.putInt(row, id, (int) s[0]);
				stations.putDouble(row, x, s[1]);
				stations.putDouble(row, y, s[2]);
			}
			stations.saveBinary(new File(project, (String) table[0]).getPath());
		}
		Ensemble traces = new Ensemble();
		int station = traces.dictionary().addEntry("Trace", "", DataType.Int);
		for (int s : new int[] { 0, 0, 70 })
			traces.addTrace().header().putInt(station, s);
		TraceTable_Huge table = new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(name);
		return context;
	}

	/* leaves an empty project open, so that no later test finds the column "" in the station tables */
	@AfterEach
	void openEmptyProject() throws Exception
	{
		// Relies on the home path the test's openProject set, which is its own fresh temporary
		// folder, so the folder is new and mkdirs succeeds.
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "empty").mkdirs());
		RefractionContext.getInstance().openProject("empty");
	}

	/* the panel's listener: the window, or what a test keeps */
	static class Outcome implements RefractionPanel.Listener
	{
		/**
		 * Each callback adds one; after a single rebin the tests expect finished to be 1.
		 */
		int finished, cancelled;

		public void onFinished(RefractionPanel refractionPanel)
		{
			finished++;
		}

		public void onCancelled(RefractionPanel refractionPanel)
		{
			cancelled++;
		}
	}

	/* the pick of a line on the map, as the map's handler hands it to the panel: the editor that opens gets the values, then OK */
	static List<JTextField> fields(Container root)
	{
		// Text fields are collected depth-first in component order, so index 0 is the editor's
		// first field and pick fills them by that order; a JTextField itself is not searched
		// further.
		List<JTextField> fields = new ArrayList<>();
		for (Component c : root.getComponents())
		{
			if (c instanceof JTextField)
				fields.add((JTextField) c);
			else if (c instanceof Container)
				fields.addAll(fields((Container) c));
		}
		return fields;
	}

	static <T extends JDialog> void pick(RefractionPanel panel, Class<T> editorType, String... values) throws Exception
	{
		// A line pick at (120, 80), 20 degrees, length 50, is set on the mouse handler; the
		// handler is queued with invokeLater because the editor it opens is modal.
		panel.mouseHandler.x1 = 120;
		panel.mouseHandler.y1 = 80;
		panel.mouseHandler.angle = Math.toRadians(20);
		panel.mouseHandler.distance = 50;
		SwingUtilities.invokeLater(() -> panel.handleGenericObjectListener(panel.mouseHandler, null));
		T editor = await(() -> showing(editorType));
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = fields(editor);
			assertEquals("120.0", fields.get(0).getText(), "the editor starts at the pick");
			// The handler holds the angle in radians and the editor shows degrees, so the check
			// allows for rounding.
			assertEquals(20, Double.parseDouble(fields.get(2).getText()), 1e-9);
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			button(editor, "OK").doClick();
		});
		// Returns only after the event thread has finished the handler that the OK click released.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/* rebins as the rebin button does; its message shows at the end and is closed */
	static void rebin(RefractionPanel panel) throws Exception
	{
		// The rebin is queued because it ends in a modal message; disposing that dialog lets rebin
		// return, and the empty call after it lets the rest of the event run.
		SwingUtilities.invokeLater(() -> panel.rebin(true));
		JDialog done = await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JDialog) w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> done.dispose());
		SwingUtilities.invokeAndWait(() -> {});
	}

	static float total(SurveyGrid fold)
	{
		// Sums every cell of the fold grid; with a few whole trace counts the float sum is exact.
		float total = 0;
		for (float[] column : fold.getValues())
			for (float value : column)
				total += value;
		return total;
	}

	@Test
	void windowOpensThePanelWhichStopsOnItsLayout(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home, "window");
		SurveyGrid fold = context.getFoldGrid();
		// as SegyImporter opens it after an import: no cancel, replan mode
		SwingUtilities.invokeLater(() -> new RefractionWindow(false, true));
		// The window is built in a queued event, since it may not return until it is done showing;
		// await returns once it shows.
		RefractionWindow window = await(() -> showing(RefractionWindow.class));
		try
		{
			RefractionPanel panel = window.panel;
			assertNotSame(context.getGridConversion(), panel.binning, "the panel works on a copy of the project grid");
			assertEquals(context.getGridConversion().inlineBinSize(), panel.binning.inlineBinSize());
			assertTrue(panel.velocityModel instanceof RotatedGrid);
			assertNotNull(panel.rebinButton);
			assertNotNull(panel.resetButton, "refraction work is on: reset and stats");
			// the layout stops at the title: the panel holds the title only, the map has no pick handler, no rebin comes
			assertEquals(1, panel.getComponentCount());
			assertFalse(panel.plot.isDisplayable());
			assertFalse(panel.timer.isRunning());
			// Waits most of a second so that a rebin driven by the panel's timer would have had
			// time to replace the fold grid; assertSame then shows none did.
			Thread.sleep(900);
			assertTrue(window.isShowing());
			assertSame(fold, context.getFoldGrid());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}

	@Test
	void rotatesMovesResetsAndRebinsTheBinGrid(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home, "bins");
		Outcome outcome = new Outcome();
		AtomicReference<RefractionPanel> made = new AtomicReference<>();
		// Built directly so the test holds the listener; invokeAndWait has the panel made before
		// anything else touches it.
		SwingUtilities.invokeAndWait(() -> made.set(new RefractionPanel(false, outcome, false)));
		RefractionPanel panel = made.get();

		// rotate and move: origin, angle (degrees), bin sizes, inline and crossline numbers at the origin
		String[] grid = { "100", "50", "30", "50", "25", "1000", "2000" };
		pick(panel, SegyImportWidget.class, grid);
		assertEquals(100, panel.binning.originX());
		assertEquals(50, panel.binning.originY());
		assertEquals(Math.toRadians(30), panel.binning.inlineAngle(), 1e-12);
		assertEquals(50, panel.binning.inlineBinSize());
		assertEquals(2000, panel.binning.crosslineAtOrigin());
		assertEquals(0, context.getGridConversion().originX(), "the project grid is not changed before a rebin");

		// reset: the project's grid again
		SwingUtilities.invokeAndWait(() -> panel.applyRefraction());
		assertEquals(0, panel.binning.originX());
		assertEquals(0, panel.binning.inlineAngle());
		assertEquals(25, panel.binning.inlineBinSize());

		// The grid is picked again, so the rebin below applies the moved and rotated grid and not
		// the reset one.
		pick(panel, SegyImportWidget.class, grid);

		// Both streams are caught while stats and rebin run; finally restores them and echoes the
		// errors, so later tests print normally.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(errors, true));
		try
		{
			// stats: its query is a hidden string, "" (RefractionPanel.java:460); nothing is printed
			SwingUtilities.invokeAndWait(() -> panel.computeStatistics());
			assertEquals("", printed.toString());
			assertTrue(errors.toString().contains("RefractionPanel.computeStatistics"), errors.toString());
			rebin(panel);
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
			err.print(errors);
		}
		// One finished call after both stats and rebin.
		assertEquals(1, outcome.finished);
		// the project grid is the panel's now, over the stations' range, and kept in the project folder
		Grid3D_Conversion projectGrid = context.getGridConversion();
		assertEquals(100, projectGrid.originX());
		assertEquals(Math.toRadians(30), projectGrid.inlineAngle(), 1e-12);
		assertTrue(new File(context.projectPath(), "Grid.parameters").exists());
		// each trace got its bin numbers: the inline, then the crossline number went to the column "", which keeps the last
		// (a station's "" is its X and Y too: 0, 0 is crossline 2000, 70, 70 crossline 2001)
		ITraceTable traces = context.getTraceTableWrapper().traceTable();
		// Column 0 is the traces' only header column.
		assertEquals(2000, traces.getInt(0, 0));
		assertEquals(2000, traces.getInt(1, 0));
		assertEquals(2001, traces.getInt(2, 0));
		// the fold: the two traces of station 0 (at 0, 0) count in their bin; station 70 is flagged (its "" is not 0)
		SurveyGrid fold = context.getFoldGrid();
		// setWorldLocation fills inlineAt and crosslineAt for the point (0, 0); subtracting the
		// fold's minimum inline and crossline turns them into indices into getValues.
		projectGrid.setWorldLocation(0, 0);
		assertEquals(2, total(fold));
		assertEquals(2, fold.getValues()[projectGrid.inlineAt - fold.inlineMin()][projectGrid.crosslineAt - fold.crosslineMin()]);
		// the minimum offset took the offsets' key "" last, and the parameters were saved
		assertEquals("0", context.getParameters().string_get("", null));
		assertTrue(new File(context.projectPath(), "Project.parameters").exists());
		// the fold report's file name is a hidden string, "": the project folder itself, which is no file (RefractionPanel.java:372)
		assertTrue(errors.toString().contains("FileNotFoundException") && errors.toString().contains("RefractionPanel.rebin"), errors.toString());
	}

	@Test
	void withRefractionOffAPickEditsTheVelocityModelOfA2DLine(@TempDir Path home) throws Exception
	{
		// A 2D line of spacing 100 becomes the project's transform, and refraction work is
		// switched off; the flag is static, so finally switches it back on for later tests.
		RefractionContext context = openProject(home, "line");
		RotatedGrid line = new RotatedGrid();
		line.setSpacing(100);
		context.setTransform(line);
		RefractionManager.enabled = false;
		try
		{
			Outcome outcome = new Outcome();
			AtomicReference<RefractionPanel> made = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> made.set(new RefractionPanel(false, outcome, false)));
			RefractionPanel panel = made.get();
			assertNull(panel.resetButton, "no reset or stats without refraction work");
			// the line's grid: origin, direction (degrees), spacing
			pick(panel, RotatedGridEditor.class, "-100", "0", "0", "50");
			assertEquals(50, ((RotatedGrid) panel.velocityModel).getSpacing());
			assertEquals(100, line.getSpacing(), "the project's line is not changed before a rebin");
			rebin(panel);
			assertEquals(1, outcome.finished);
		}
		finally
		{
			RefractionManager.enabled = true;
		}
		// the rebin made the panel's grid the line's and gave each trace its bin along it, last into the column ""
		// (a station's "" is its X and Y too: 0, 0 is 100 along the line from its origin, bin 2; 70, 70 is 170, bin 3)
		assertEquals(50, ((RotatedGrid) context.getVelocityModel()).getSpacing());
		ITraceTable traces = context.getTraceTableWrapper().traceTable();
		// Bins are distance along the line over the spacing: 100 / 50 = 2 for the traces of
		// station 0, and 170 / 50 = 3.4 for station 70, which lands in bin 3.
		assertEquals(2, traces.getInt(0, 0));
		assertEquals(3, traces.getInt(2, 0));
		assertTrue(new File(context.projectPath(), "Transform.parameters").exists());
	}
}
