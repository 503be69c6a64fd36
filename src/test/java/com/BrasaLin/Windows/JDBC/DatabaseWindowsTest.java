/*
 * Opens each database window on a small project database and checks how far it gets. The project
 * helper creates project folder db, opens it through the shared RefractionContext and adds a
 * three-row SHOTS table with an index. The menu helper builds a DatabaseMenu on a bare menu bar,
 * while mainWindowMenu finds the same menu on a new main window. Items are clicked by position,
 * windows and components are searched across all open windows, and a polling helper finds an
 * option pane. The context and the window list are shared between tests, so each test ends by
 * closing the database and disposing every window.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Refraction.StaticsProject.find;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Windows.Refraction.Database.DatabaseMenu;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database windows on a project database, opened as DatabaseMenu opens them.
 * Most stop on hidden strings: the table list asks the database for tables of a
 * hidden type (JdbcDatabase.java:609) and finds none, a table's column list runs
 * hidden SQL (JdbcDatabase.java:662) and fails, and the dialogs place their
 * panels under hidden BorderLayout names.
 */
class DatabaseWindowsTest
{
	/* the menu items DatabaseMenu adds after activate and run */
	static final int TABLES = 2, IMPORT = 3, JOIN = 4, CHARTS = 5, COVERAGE = 6;

	/**
	 * Without this cleanup, inWindows and pane could find windows left over from an earlier test.
	 */
	@AfterEach
	void closeDatabase() throws Exception
	{
		RefractionContext.getInstance().closeDatabase();
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}

	/* opens project "db" in the home folder; its database has a shot table with an index on ELEV */
	static DatabaseConnection project(Path home) throws Exception
	{
		// mkdirs returns false when the folder already exists, so a project left from another run
		// fails here.
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "db").mkdirs());
		RefractionContext.getInstance().openProject("db");
		DatabaseConnection db = RefractionContext.getInstance().getDatabase();
		// The inserted rows are shots 101, 102 and 103 with ELEV 10.5, 11.0 and 12.25. The
		// SHOTS_ELEV index and the primary key give the two index rows checked later.
		db.execute("CREATE TABLE SHOTS (SHOTS_ID INTEGER PRIMARY KEY, X DOUBLE, Y DOUBLE, ELEV DOUBLE)");
		db.execute("CREATE INDEX SHOTS_ELEV ON SHOTS (ELEV)");
		db.execute("INSERT INTO SHOTS VALUES (101, 0, 0, 10.5), (102, 50, 0, 11.0), (103, 100, 0, 12.25)");
		return db;
	}

	static JMenu menu() throws Exception
	{
		JMenuBar bar = new JMenuBar();
		// DatabaseMenu adds its menu to the bar it is given, and the bar's first menu is taken as
		// that menu.
		SwingUtilities.invokeAndWait(() -> new DatabaseMenu(bar));
		return bar.getMenu(0);
	}

	/* the database menu of a new main window */
	static JMenu mainWindowMenu() throws Exception
	{
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		JMenuBar bar = opened.get().getJMenuBar();
		// The database menu is found by its first item's first action listener being a
		// DatabaseMenu; every menu that has items must have a listener on its first item, or the
		// [0] index throws.
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getItemCount() > 0 && bar.getMenu(i).getItem(0).getActionListeners()[0] instanceof DatabaseMenu)
				return bar.getMenu(i);
		return fail("no database menu");
	}

	static void click(JMenu menu, int item) throws Exception
	{
		// The click runs synchronously on the event thread, so any window it opens without
		// blocking exists when this returns.
		SwingUtilities.invokeAndWait(() -> menu.getItem(item).doClick());
	}

	/* the window of that class, or the component of that class in a window */
	static <T> T inWindows(Class<T> type)
	{
		// Checks each window itself first and then its component tree through find; the first
		// match in Window.getWindows order is returned.
		for (Window window : Window.getWindows())
		{
			if (type.isInstance(window))
				return type.cast(window);
			T found = find(window, type);
			if (found != null)
				return found;
		}
		return fail("no " + type.getSimpleName());
	}

	static JOptionPane pane() throws InterruptedException
	{
		// Uses the same polling as elsewhere, 200 rounds of 50 ms. A showing dialog counts only if
		// the first component of its content pane is a JOptionPane, and a dialog with an empty
		// content pane makes getComponent(0) throw.
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
			Thread.sleep(50);
		}
		return fail("no question showed");
	}

	@Test
	void browsesDataStructureAndIndexesOfATable(@TempDir Path home) throws Exception
	{
		project(home);
		JMenu menu = menu();
		// invokeLater lets the test thread find and answer the question while the menu action
		// waits on it.
		SwingUtilities.invokeLater(() -> menu.getItem(TABLES).doClick());
		JOptionPane ask = pane();
		SwingUtilities.invokeAndWait(() -> {
			// The input value is set before the value, so OK is chosen with SHOTS as the typed
			// answer; changing the value is what closes the pane's dialog.
			ask.setInputValue("SHOTS");
			ask.setValue(JOptionPane.OK_OPTION);
		});
		// This empty task runs only after the pending menu action has finished, so the info pane
		// exists before it is looked up.
		SwingUtilities.invokeAndWait(() -> {});
		DatabaseInfoPane pane = inWindows(DatabaseInfoPane.class);
		assertTrue(pane.isShowing());
		assertEquals(3, pane.getTabCount(), "data, structure, indexes");

		// Column 3 is ELEV, after SHOTS_ID, X and Y; row 2 is shot 103, whose 12.25 is shown as
		// text.
		assertEquals(3, pane.dataTab.table.getRowCount());
		assertEquals("ELEV", pane.dataTab.table.getColumnName(3));
		assertEquals("12.25", pane.dataTab.table.getValueAt(2, 3));

		StringBuilder indexes = new StringBuilder();
		// Every cell is joined with spaces, so the check does not depend on which column holds the
		// index name or the column name.
		for (int row = 0; row < pane.indexTab.table.getRowCount(); row++)
			for (int column = 0; column < pane.indexTab.table.getColumnCount(); column++)
				indexes.append(pane.indexTab.table.getValueAt(row, column)).append(' ');
		assertTrue(indexes.toString().contains("SHOTS_ELEV ") && indexes.toString().contains("ELEV "), indexes.toString());
		assertEquals(2, pane.indexTab.table.getRowCount(), "the primary key and SHOTS_ELEV");

		// the structure tab's column lists come from the column query, whose SQL is hidden (JdbcDatabase.java:662)
		assertEquals(0, pane.structureTab.xCombo.getItemCount());
	}

	@Test
	void mapOfThreeColumnsStopsAtTheColumnList(@TempDir Path home) throws Exception
	{
		DatabaseConnection db = project(home);
		JdbcSelectionPane[] made = new JdbcSelectionPane[1];
		// The table is named directly rather than through the table list, so the pane reaches the
		// column query.
		SwingUtilities.invokeAndWait(() -> made[0] = new JdbcSelectionPane(db, "SHOTS", RefractionSettings.Geometry));
		JdbcSelectionPane map = made[0];
		// no column to choose (JdbcDatabase.java:662), so a run with or without the range filter maps nothing
		assertEquals(0, map.xCombo.getItemCount());
		SwingUtilities.invokeAndWait(() -> {
			// The filter is switched on before the run; with no columns, neither a paintable nor a
			// table is made.
			map.filterCheck.setSelected(true);
			map.runButton.doClick();
		});
		assertNull(map.paintable);
		assertNull(map.table);
	}

	@Test
	void sqlEditorStopsWhereItPlacesItsPanel(@TempDir Path home) throws Exception
	{
		DatabaseConnection db = project(home);
		SqlEditDialog[] made = new SqlEditDialog[1];
		// as TraceTablePanel opens it (its type is a hidden string), on the project database
		SwingUtilities.invokeAndWait(() -> made[0] = new SqlEditDialog("", null, "", db));
		SqlEditDialog editor = made[0];
		assertTrue(editor.refractionMode, "on the project database, of the (hidden) shot and receiver types");
		// its main panel goes under a hidden BorderLayout name (SqlEditDialog.java:105): the rest is never built
		assertFalse(editor.isShowing());
		assertEquals(1, editor.getContentPane().getComponentCount());
		assertNull(editor.saveButton);
		assertEquals(0, editor.executeFirstButton.getActionListeners().length);
	}

	@Test
	void tableImportStopsBeforeTheFileChoice(@TempDir Path home) throws Exception
	{
		project(home);
		// click is synchronous, so the dialog has been built, though not shown, by the time it
		// returns.
		click(menu(), IMPORT);
		TableImportDialog dialog = inWindows(TableImportDialog.class);
		// the existing names come from the table list (none, JdbcDatabase.java:609); the main panel goes under
		// a hidden BorderLayout name (TableImportDialog.java:89), so no file can be chosen and nothing is imported
		assertTrue(dialog.existingNames.isEmpty());
		assertFalse(dialog.isShowing());
		assertNull(dialog.fileSelector);
		assertEquals(0, dialog.okButton.getActionListeners().length);
	}

	@Test
	void joinDialogShowsWithoutItsButtons(@TempDir Path home) throws Exception
	{
		project(home);
		click(menu(), JOIN);
		JoinDialog dialog = inWindows(JoinDialog.class);
		assertTrue(dialog.isShowing());
		// no table to choose (JdbcDatabase.java:609), and the button row is never placed (JoinDialog.java:84)
		assertEquals(0, dialog.primarySourceCombo.getItemCount());
		assertEquals(0, dialog.secondaryValueCombo.getItemCount());
		assertEquals(1, dialog.getContentPane().getComponentCount());
		assertFalse(SwingUtilities.isDescendingFrom(dialog.runButton, dialog));
	}

	@Test
	void chartPagesFindNoSeries(@TempDir Path home) throws Exception
	{
		project(home);
		click(mainWindowMenu(), CHARTS);
		ChartPagesSplitPane charts = inWindows(ChartPagesSplitPane.class);
		assertEquals(5, charts.pageRows.size());
		// the page lists are the columns two tables share: the column query's SQL is hidden (JdbcDatabase.java:662)
		assertEquals(0, charts.queryList.getItemCount());
		SwingUtilities.invokeAndWait(() -> charts.renderButton.doClick());
		// each series' query is a hidden SQL template (ChartPagesSplitPane.java:245), which the database refuses
		for (int page = 0; page < 3; page++)
			assertNull(charts.pageRows.get(page).firstSeries);
	}

	@Test
	void coverageMapStopsOnTheTraceColumns(@TempDir Path home) throws Exception
	{
		// This test builds its own project, fold, from binary station tables and a trace table
		// instead of the SQL project.
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "fold");
		File traceFolder = new File(project, "TraceTable");
		assertTrue(traceFolder.mkdirs());
		// Shots.table and Receivers.table get the same three stations, 1 to 3, at (0,0), (100,100)
		// and (200,200).
		for (String file : new String[] { "Shots.table", "Receivers.table" })
		{
			Table_Memory stations = new Table_Memory();
			stations.setName("stations");
			int station = stations.column_append("Station", DataType.Int);
			int x = stations.column_append("X", DataType.Double);
			int y = stations.column_append("Y", DataType.Double);
			for (int s = 0; s < 3; s++)
			{
				int row = stations.row_increment();
				stations.putInt(row, station, s + 1);
				stations.putDouble(row, x, 100.0 * s);
				stations.putDouble(row, y, 100.0 * s);
			}
			stations.saveBinary(new File(project, file).getPath());
		}
		Ensemble template = new Ensemble();
		// The trace header dictionary gets one Int entry, Shot, in group Trace; its index is kept
		// for filling the headers.
		int shot = template.dictionary().addEntry("Trace", "Shot", DataType.Int);
		TraceTable_Huge traces = new TraceTable_Huge(traceFolder.getPath(), "Trace", template, 4);
		// Three traces, all with Shot 1, are appended as one ensemble, and finishedAppending is
		// called before the project is opened.
		for (int t = 0; t < 3; t++)
			template.addTrace().header().putInt(shot, 1);
		traces.appendEnsemble(template);
		traces.finishedAppending(null);
		RefractionContext.getInstance().openProject("fold");

		click(mainWindowMenu(), COVERAGE);
		AnalysisPanel coverage = inWindows(AnalysisPanel.class);
		assertNull(coverage.getOutputGrid(), "off until a map is computed");
		SwingUtilities.invokeAndWait(() -> {
			coverage.lowerBoundField.setText("0");
			coverage.upperBoundField.setText("500");
			coverage.runButton.doClick();
		});
		com.BrasaLin.Math.SurveyGrid grid = coverage.getOutputGrid();
		assertNotNull(grid, "the survey grid over the stations");
		assertTrue(grid.numInline() > 0 && grid.numCrossline() > 0);
		// the scan finds none of its trace columns, whose names are hidden, and stops at the first trace's
		// amplitude (TraceTableScanner.java:492): no trace is counted
		float hits = 0;
		for (float[] line : grid.getValues())
			for (float value : line)
				hits += value;
		assertEquals(0.0f, hits);
	}
}
