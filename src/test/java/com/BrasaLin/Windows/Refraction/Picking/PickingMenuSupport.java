/*
 * Builds a small refraction project on disk under a temporary home folder, opens it in the shared
 * RefractionContext, and opens the main window so picking-menu tests can drive its items on the
 * event thread. open must run first: it sets window, menu and context and sends System.err into
 * errors, which close puts back and echoes after each test before it closes the database and
 * disposes every window. click, showing, pane and answer let a test fire an item and then find and
 * answer the windows and message boxes it raises; they poll because those appear later on the
 * event thread. column reads a trace-table column back for the checks.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Windows.Refraction.Database.DatabaseMenuTest;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;

/**
 * What the picking menu tests share: a project made here (shots 1 and 2, receivers 3 to 5, six traces with their
 * shot, receiver, offset and first-break pick), the main window with the picking menu, the menu's items, and the
 * windows and message boxes they open. The error stream is caught, so that a test can tell where a job stopped.
 */
abstract class PickingMenuSupport
{
	/**
	 * One value per trace, in trace order; open makes as many traces as OFFSETS has entries and
	 * indexes PICKS the same way, so the two arrays must stay the same length.
	 */
	static final float[] OFFSETS = { 100, 200, 300, 100, 200, 300 };
	static final float[] PICKS = { 50, 100, 150, 60, -9999, 400 };

	/**
	 * Null until open runs; close checks context for null, so a test that fails before open still
	 * gets its windows disposed.
	 */
	MainWindow window;
	RefractionPickingMenu menu;
	RefractionContext context;
	/**
	 * Kept from before open replaces the stream, so close can put it back.
	 */
	PrintStream err = System.err;
	/**
	 * Filled with everything written to System.err after open; tests search it for the class or
	 * method where a job stopped.
	 */
	ByteArrayOutputStream errors = new ByteArrayOutputStream();

	/**
	 * Writes a binary station table with one row per given number, X at 100 times the station and
	 * Y fixed at 50; stations 1 and 2 get X 100 and 200.
	 */
	static void saveStations(File file, int... stations) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(file.getName());
		int station = table.column_append("Station", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int y = table.column_append("Y", DataType.Double);
		for (int value : stations)
		{
			int row = table.row_increment();
			table.putInt(row, station, value);
			table.putDouble(row, x, 100.0 * value);
			table.putDouble(row, y, 50.0);
		}
		table.saveBinary(file.getPath());
	}

	/* the project, open; the main window, open; the picking menu found by its listener (its title is hidden) */
	void open(Path home, String name) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), name);
		// mkdirs also makes the project folder and returns false if it already exists, so each
		// call needs a fresh home or project name.
		assertTrue(new File(project, "TraceTable").mkdirs());
		saveStations(new File(project, "Shots.table"), 1, 2);
		saveStations(new File(project, "Receivers.table"), 3, 4, 5);
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int receiver = traces.dictionary().addEntry("Trace", "Receiver", DataType.Int);
		int offset = traces.dictionary().addEntry("Trace", "Offset", DataType.Float);
		int pick = traces.dictionary().addEntry("Trace", "FirstBreak", DataType.Float);
		for (int t = 0; t < OFFSETS.length; t++)
		{
			traces.addTrace();
			// t / 3 and t % 3 put traces 0 to 2 on shot 1 and traces 3 to 5 on shot 2, each over
			// receivers 3, 4 and 5; trace 4, for example, is shot 2, receiver 4, offset 200.
			traces.trace(t).header().putInt(shot, 1 + t / 3);
			traces.trace(t).header().putInt(receiver, 3 + t % 3);
			traces.trace(t).header().putFloat(offset, OFFSETS[t]);
			traces.trace(t).header().putFloat(pick, PICKS[t]);
		}
		// The same ensemble is the table's header template and then its six rows.
		TraceTable_Huge table = new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		// The project is opened only after its files are written, so the context loads the tables
		// just made.
		context = RefractionContext.getInstance();
		context.openProject(name);

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		// invokeAndWait blocks until MainWindow.open has returned on the event thread, so window
		// is set before the menu lookup.
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		window = opened.get();
		// The first item's first action listener is taken to be the RefractionPickingMenu itself,
		// which holds the items tests click; the cast throws if another listener comes first.
		menu = (RefractionPickingMenu) DatabaseMenuTest.menuOf(window.getJMenuBar(), RefractionPickingMenu.class).getItem(0).getActionListeners()[0];
		// Replaced only after the window is open, so output from setup does not land in errors;
		// autoflush makes each write visible at once.
		System.setErr(new PrintStream(errors, true));
	}

	@AfterEach
	void close() throws Exception
	{
		System.setErr(err);
		err.print(errors);
		if (context != null)
			context.closeDatabase();
		// Runs on the event thread and disposes every window, dialogs a failed test left open
		// included, so none carry over into the next test.
		SwingUtilities.invokeAndWait(() -> {
			for (Window open : Window.getWindows())
				open.dispose();
		});
	}

	/* clicks the item and waits for its handler, or (later) lets it run while the test answers its dialogs */
	static void click(JMenuItem item, boolean later) throws Exception
	{
		assertNotNull(item);
		// later queues the click and returns at once: a handler that shows a modal dialog would
		// block invokeAndWait until the dialog is answered, so tests that answer dialogs pass
		// true.
		if (later)
			SwingUtilities.invokeLater(item::doClick);
		else
			SwingUtilities.invokeAndWait(item::doClick);
	}

	/* the first component of that class below the container */
	static <T> T find(Container root, Class<T> type)
	{
		// Depth-first in child order: a child's whole subtree is searched before its next sibling;
		// null when nothing matches.
		for (Component child : root.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/* the showing window of that class, waited for */
	static <T extends Window> T showing(Class<T> type) throws Exception
	{
		// Polls up to 100 times, 50 ms apart (about five seconds), since the window shows after
		// the handler has run; fail throws, so nothing is returned past it.
		for (int i = 0; i < 100; i++)
		{
			for (Window open : Window.getWindows())
				if (type.isInstance(open) && open.isShowing())
					return type.cast(open);
			Thread.sleep(50);
		}
		return fail("no " + type.getSimpleName() + " shows");
	}

	/* the message box that shows, waited for */
	static JOptionPane pane() throws Exception
	{
		// The same five-second poll; only showing JDialogs are searched, and the first whose
		// content holds a JOptionPane is returned.
		for (int i = 0; i < 100; i++)
		{
			for (Window open : Window.getWindows())
			{
				if (open instanceof JDialog && open.isShowing())
				{
					JOptionPane found = find(((JDialog) open).getContentPane(), JOptionPane.class);
					if (found != null)
						return found;
				}
			}
			Thread.sleep(50);
		}
		return fail("no message box shows");
	}

	static void answer(JOptionPane pane, int value) throws Exception
	{
		// Setting the value closes the pane's dialog so the waiting handler can go on; the second,
		// empty call returns only after the event thread has worked through what was queued before
		// it, letting the resumed handler finish first.
		SwingUtilities.invokeAndWait(() -> pane.setValue(value));
		SwingUtilities.invokeAndWait(() -> {});
	}

	float[] column(String name) throws Exception
	{
		// Needs open first, since it reads the context's current table; the row count is cast to
		// int, one float per row.
		ITraceTable table = context.getTraceTableWrapper().traceTable();
		int column = table.column_indexOfColumn(name);
		float[] values = new float[(int) table.rowCount()];
		for (int row = 0; row < values.length; row++)
			values[row] = table.getFloat(row, column);
		return values;
	}
}
