/*
 * Exercises the main window's SEG-Y menu against temporary projects under a temporary home path.
 * The first test sets up station tables and a grid file, opens the project and compares printed
 * output and the resulting survey grid; the second splits a folder of SEG-Y files and reads the
 * captured error output; the third answers the export prompt and reads the files written into the
 * project folder. Standard output and error are swapped only around the event-thread work and
 * always restored, and each window is disposed in a finally block.
 */
package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Segy.SegyViewerTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's SEG-Y menu prints the open project's path and name, and its survey grid; its tools split SEG-Y
 * files by trace code and export numbered tables of the project database.
 */
class SegyMenuTest
{
	/**
	 * Writes a binary table named stations with Station numbered from 1 and each position's X and
	 * Y.
	 */
	static void saveStations(String path, double[][] positions) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("stations");
		int station = table.column_append("Station", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int y = table.column_append("Y", DataType.Double);
		for (int i = 0; i < positions.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, station, i + 1);
			table.putDouble(row, x, positions[i][0]);
			table.putDouble(row, y, positions[i][1]);
		}
		table.saveBinary(path);
	}

	/* what the menu item prints on the standard output */
	static String click(JMenu menu, int item) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Swapped only for the click and restored in finally even if the click throws.
		System.setOut(new PrintStream(printed, true));
		try
		{
			// invokeAndWait returns only after the action has run, so everything it prints is
			// captured.
			SwingUtilities.invokeAndWait(() -> menu.getItem(item).doClick());
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void printsProjectAndSurveyGrid(@TempDir Path home) throws Exception
	{
		// Projects are made under the temporary home, so the statics project path points inside
		// it.
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "survey1");
		assertTrue(project.mkdirs());
		// Shots and receivers together span x 1000 to 1800 and y 2000 to 2150.
		saveStations(new File(project, "Shots.table").getPath(), new double[][] { { 1000, 2000 }, { 1400, 2000 } });
		saveStations(new File(project, "Receivers.table").getPath(), new double[][] { { 1000, 2100 }, { 1800, 2150 } });
		/* the grid file's parameter names are hidden strings: it keeps one value, the angle (0), so the project's
		   grid has its origin at 0, 0, bins of 10 (the least bin size) and inline and crossline numbers from 0 */
		new Grid3D_Conversion(500, 700, 3, 4, 1, 1, 50, 50, 0).save(new File(project, "Grid.parameters").getPath());
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("survey1");

		AtomicReference<MainWindow> window = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> window.set(MainWindow.open()));
		try
		{
			JMenuBar bar = window.get().getJMenuBar();
			JMenu menu = null;
			// A menu counts as the SEG-Y menu when its first item's first action listener is a
			// SegyMenu; the last such menu wins.
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i).getItemCount() > 0 && bar.getMenu(i).getItem(0).getActionListeners()[0] instanceof SegyMenu)
					menu = bar.getMenu(i);
			assertNotNull(menu, "the SEG-Y menu is on the main window");

			// Item 1 prints the project path followed by the project name.
			assertEquals(context.projectPath() + "survey1" + System.lineSeparator(), click(menu, 1));

			/* the six lines of the grid printout are formats that are hidden strings: they print blank */
			assertEquals(System.lineSeparator().repeat(6), click(menu, 0));
			SurveyGrid grid = context.getGrid();
			Range_Double inlines = new Range_Double();
			Range_Double crosslines = new Range_Double();
			grid.fillRanges(inlines, crosslines, 0);
			// With origin 0 and bins of 10, x 1000 and 1800 give inlines 100 and 180, and y 2000
			// and 2150 give crosslines 200 and 215.
			assertEquals(100, inlines.rangeMin());
			assertEquals(180, inlines.rangeMax());
			assertEquals(200, crosslines.rangeMin());
			assertEquals(215, crosslines.rangeMax());
			// The corners map back: inline 180 with crossline 200 is (1800, 2000), and inline 100
			// with crossline 215 is (1000, 2150).
			assertEquals(1800, grid.getWorldX(grid.inlineMax(), grid.crosslineMin()), 1e-9);
			assertEquals(2000, grid.getWorldY(grid.inlineMax(), grid.crosslineMin()), 1e-9);
			assertEquals(1000, grid.getWorldX(grid.inlineMin(), grid.crosslineMax()), 1e-9);
			assertEquals(2150, grid.getWorldY(grid.inlineMin(), grid.crosslineMax()), 1e-9);
			// Inlines 100 to 180 inclusive make 81 values.
			assertEquals(81, grid.getValues().length, "a bin per inline");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.get().dispose());
		}
	}

	/* what runs on the event thread prints on the standard output */
	static String printed(Runnable run) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			SwingUtilities.invokeAndWait(run);
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void splitByTraceCodeStopsOnItsHiddenFolderAndFileMode(@TempDir Path dir) throws Exception
	{
		Path folder = Files.createDirectory(dir.resolve("segy"));
		Path file = SegyViewerTest.writeSegy(folder.resolve("split-test.sgy"), 6);
		MainWindow window = SegyViewerTest.openWindow();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Error output is captured over the whole run and replayed in finally.
		System.setErr(new PrintStream(errors, true));
		try
		{
			JMenu tools = SegyViewerTest.toolsMenu(window);
			// The Tools menu must have 14 items; item 3 splits and item 4 exports.
			assertEquals(14, tools.getItemCount());
			// the item splits the files of the folder strings[15], a hidden string: "" is no folder, nothing is read
			assertEquals("", printed(() -> tools.getItem(3).doClick()));

			// on a folder: each SEG-Y file is read (its path printed), then opened with the file mode "" (SegyMenu.java:259)
			SegyMenu menu = (SegyMenu) tools.getItem(3).getActionListeners()[0];
			// processDirectory prints each SEG-Y file's absolute path as it reads it.
			assertEquals(file.toAbsolutePath() + System.lineSeparator(), printed(() -> menu.processDirectory(folder.toString())));
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		String report = errors.toString();
		assertTrue(report.contains("Illegal mode") && report.contains("SegyMenu.convertSegyFile(SegyMenu.java:259)"), report);
		// The name is looked up in the working directory, so no file named after the input may
		// appear there.
		assertFalse(new File("split-test.sgy").exists(), "no split file is written");
	}

	/* the input prompt that the event thread shows */
	static JDialog prompt() throws Exception
	{
		// Polls up to 200 times at 50 ms, about ten seconds, for a showing dialog whose first
		// component is a JOptionPane, and fails if none appears.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JDialog) w;
			Thread.sleep(50);
		}
		return fail("no prompt");
	}

	@Test
	void exportsTheNumberedTables(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "picks").mkdirs());
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("picks");
		DatabaseConnection db = context.getDatabase();
		// N is 10 in two rows, 12 in one and 995 in one.
		db.execute("CREATE TABLE PICKS (N INTEGER, T DOUBLE)");
		db.execute("INSERT INTO PICKS VALUES (10, 1.5), (10, 2.5), (12, 3.5), (995, 4.5)");
		MainWindow window = SegyViewerTest.openWindow();
		try
		{
			// invokeLater, since the prompt is modal and would block invokeAndWait.
			SwingUtilities.invokeLater(() -> SegyViewerTest.toolsMenu(window).getItem(4).doClick());
			JDialog prompt = prompt();
			/* the query is strings[19] + prefix + strings[25] + table + strings[16] + number + strings[11], all but the
			   prefix and number hidden strings, as are the table and file names: the prefix typed makes the whole query */
			SwingUtilities.invokeAndWait(() -> {
				JOptionPane pane = (JOptionPane) prompt.getContentPane().getComponent(0);
				SegyViewerTest.find(pane, JTextField.class).setText("SELECT N, T FROM PICKS WHERE N = ");
				// The first button found in the option pane is clicked to submit the typed text.
				SegyViewerTest.find(pane, JButton.class).doClick();
			});
			// Waits for the work queued on the event thread before it, so the export has finished
			// before the files are read.
			SwingUtilities.invokeAndWait(() -> {});
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.dispose());
			// The database is closed after the window is gone.
			context.closeDatabase();
		}
		// the tables of the numbers 10 to 989 that have rows, each written to the project folder under its number
		File project = new File(context.projectPath());
		List<String> ten = Files.readAllLines(new File(project, "10").toPath());
		assertEquals(3, ten.size());
		// File 10 has three lines, the last holding the second row, split on runs of spaces.
		assertEquals(List.of("10", "2.5"), List.of(ten.get(2).trim().split(" +")));
		assertEquals(2, Files.readAllLines(new File(project, "12").toPath()).size());
		// N 11 has no rows, and 995 lies outside 10 to 989, so neither gets a file.
		assertFalse(new File(project, "11").exists());
		assertFalse(new File(project, "995").exists());
	}
}
