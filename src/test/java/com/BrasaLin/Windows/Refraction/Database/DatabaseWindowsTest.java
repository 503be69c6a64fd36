/*
 * Builds a project db1 with shot and receiver station tables under a temporary home, opens it in
 * the shared RefractionContext with the main window, and clicks DatabaseMenu items by label to
 * open each database window. Output to System.err is caught from the moment the window is open, so
 * each test can look for the constructor or method frame where a dialog stopped. close restores
 * the stream, prints what was caught, closes the database and disposes every window, whatever a
 * test left behind. Results are read from the station tables through value and from the dialogs'
 * own fields.
 */
package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.JDBC.InterpolationDialog;
import com.BrasaLin.Windows.JDBC.TableMatchDialog;
import com.BrasaLin.Windows.Refraction.SaveTableDialogTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database windows that DatabaseMenu opens, each tried from its menu item on a project made here:
 * each runs up to the place where a hidden string stops it.
 */
public class DatabaseWindowsTest
{
	/**
	 * Set by openProject and used by click to reach the menu bar; it stays null until openProject
	 * runs.
	 */
	MainWindow window;
	/**
	 * The real error stream is taken when the test instance is made, so close can restore it after
	 * openProject replaces it.
	 */
	PrintStream err = System.err;
	ByteArrayOutputStream errors = new ByteArrayOutputStream();

	/* stations 1, 2 (shots) and 7, 8 (receivers): number, X, Y, surface and refractor elevation */
	public static void saveStations(File file, String name, double[][] rows) throws Exception
	{
		// Station is written as an Int column and the rest as Double, so rows are given as doubles
		// and the first value is cast; for example {2, 100, 0, 100, 90} becomes station 2 at X
		// 100, Y 0, Elev0 100 and Elev1 90.
		Table_Memory table = new Table_Memory();
		table.setName(name);
		String[] columns = { "Station", "X", "Y", "Elev0", "Elev1" };
		for (String column : columns)
			table.column_append(column, column.equals("Station") ? DataType.Int : DataType.Double);
		for (double[] values : rows)
		{
			// row_increment adds a row and returns its index, which the puts then fill column by
			// column in the order of columns.
			int row = table.row_increment();
			table.putInt(row, 0, (int) values[0]);
			for (int c = 1; c < columns.length; c++)
				table.putDouble(row, c, values[c]);
		}
		table.saveBinary(file.getPath());
	}

	/* the project "db1" with its stations, open; the main window open; the error stream caught */
	RefractionContext openProject(Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "db1");
		assertTrue(project.mkdirs());
		// Shots sit at Y 0 with Elev1 90 and receivers at Y 50 with Elev1 60, so any changed value
		// stands out from these.
		saveStations(new File(project, "Shots.table"), "shots", new double[][] { { 1, 0, 0, 100, 90 }, { 2, 100, 0, 100, 90 } });
		saveStations(new File(project, "Receivers.table"), "receivers", new double[][] { { 7, 0, 50, 100, 60 }, { 8, 100, 50, 100, 60 } });
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("db1");
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		window = opened.get();
		// The stream is swapped only after the main window is open, so the caught text comes from
		// the menu clicks onward.
		System.setErr(new PrintStream(errors, true));
		return context;
	}

	@AfterEach
	void close() throws Exception
	{
		System.setErr(err);
		err.print(errors);
		RefractionContext.getInstance().closeDatabase();
		SwingUtilities.invokeAndWait(() -> {
			// Every window known to AWT is disposed, including dialogs a test could not reach, so
			// none carries into the next test.
			for (Window open : Window.getWindows())
				open.dispose();
		});
	}

	/* clicks DatabaseMenu's item of that label; later waits for the click to be done */
	void click(String label, boolean later) throws Exception
	{
		JMenu menu = DatabaseMenuTest.menuOf(window.getJMenuBar(), DatabaseMenu.class);
		for (Component component : menu.getMenuComponents())
		{
			if (component instanceof JMenuItem && label.equals(((JMenuItem) component).getText()))
			{
				// later queues the click without waiting. It is for items that open a modal
				// prompt, which would otherwise block invokeAndWait until answered.
				if (later)
					SwingUtilities.invokeLater(((JMenuItem) component)::doClick);
				else
					SwingUtilities.invokeAndWait(((JMenuItem) component)::doClick);
				return;
			}
		}
		fail("no item " + label);
	}

	/* the windows of that class made so far */
	static <T> List<T> windows(Class<T> type)
	{
		List<T> found = new ArrayList<>();
		// Window.getWindows lists windows the application created whether or not they are showing,
		// so the result can hold hidden or closed ones.
		for (Window open : Window.getWindows())
			if (type.isInstance(open))
				found.add(type.cast(open));
		return found;
	}

	static double value(Table_Abstract table, int row, String column) throws Exception
	{
		// The column is looked up by name each time, so the value does not depend on the column
		// order that saveStations wrote.
		return table.getDouble(row, table.column_indexOfColumn(column));
	}

	@Test
	void dataFileListEditorStopsBeforeItShows(@TempDir Path home) throws Exception
	{
		openProject(home);
		// The click is waited for because the constructor stops before the dialog is shown, so
		// nothing modal holds the event thread.
		click("Data files", false);
		// the list is read from the project folder plus a hidden file name (DatabaseEditorDialog.java:49), which is
		// the folder itself, so there is none; the dialog stops where it places its panel under a hidden name (:85)
		assertTrue(errors.toString().contains("DatabaseEditorDialog.<init>"), errors.toString());
		assertFalse(windows(DatabaseEditorDialog.class).get(0).isShowing());
	}

	@Test
	void editsAShotAndRefusesAShotNotInTheProject(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home);
		// The Shot item asks for a shot number in a modal option pane, so the click is queued
		// rather than waited for.
		click("Shot", true);
		JOptionPane ask = SaveTableDialogTest.pane();
		SwingUtilities.invokeAndWait(() -> {
			// Answering 2 picks the second shot station, at X 100 and Y 0.
			ask.setInputValue("2");
			ask.setValue(JOptionPane.OK_OPTION);
		});
		// An empty task waits for the events queued before it, so the ShotDialog exists before it
		// is looked up.
		SwingUtilities.invokeAndWait(() -> {});
		// the dialog's layout stops on a hidden place name (ShotDialog.java:48), so it shows without being modal
		ShotDialog dialog = windows(ShotDialog.class).get(0);
		assertTrue(dialog.isShowing());
		assertEquals("2", dialog.shotPanel.model.getValueAt(0, 1));
		assertEquals("100.0", dialog.shotPanel.model.getValueAt(1, 1));
		SwingUtilities.invokeAndWait(() -> {
			// X goes from 100 to 105; after apply, the shot table holds 105, Y stays 0, and the
			// context reports unsaved changes.
			dialog.shotPanel.model.setValueAt("105", 1, 1);
			dialog.applyButton.doClick();
		});
		assertFalse(dialog.isShowing());
		assertEquals(105.0, value(context.shotTable(), 1, "X"));
		assertEquals(0.0, value(context.shotTable(), 1, "Y"));
		assertTrue(context.hasUnsavedChanges());

		click("Shot", true);
		JOptionPane again = SaveTableDialogTest.pane();
		SwingUtilities.invokeAndWait(() -> {
			// 9 is neither shot station, so an error message pane follows and the second
			// ShotDialog never shows.
			again.setInputValue("9");
			again.setValue(JOptionPane.OK_OPTION);
		});
		JOptionPane refused = SaveTableDialogTest.pane();
		assertEquals(JOptionPane.ERROR_MESSAGE, refused.getMessageType());
		SwingUtilities.invokeAndWait(() -> refused.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> {});
		// Both dialogs stay in the window list: the first was closed by apply, and the second was
		// made but never shown.
		assertEquals(2, windows(ShotDialog.class).size());
		assertTrue(windows(ShotDialog.class).stream().noneMatch(Window::isShowing));
	}

	@Test
	void planeFitStopsOnTheHiddenCoordinateNames(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home);
		click("Plane fit", false);
		// the dialog stops where it places its panels under hidden names (ShotAdjustDialog.java:156), before it shows
		assertTrue(errors.toString().contains("ShotAdjustDialog.<init>"), errors.toString());
		ShotAdjustDialog dialog = windows(ShotAdjustDialog.class).get(0);
		assertFalse(dialog.isShowing());

		// three control points of z = 2x + 3y + 5, into Elev1
		double[][] points = { { 0, 0, 5 }, { 10, 0, 25 }, { 0, 10, 35 } };
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 3; i++)
			{
				dialog.xCoefficientFields.get(i).setText(Double.toString(points[i][0]));
				dialog.yCoefficientFields.get(i).setText(Double.toString(points[i][1]));
				dialog.zCoefficientsFields.get(i).setText(Double.toString(points[i][2]));
			}
			dialog.stringList.setStringArray(new ArrayList<>(List.of("Elev1")));
			dialog.okButton.doClick();
		});
		// the points are kept in the project parameters under hidden keys, where the z of each point is
		// written last (ShotAdjustDialog.java:294); the fit stops where it looks up the stations' X
		// column by a hidden name (ShotAdjustDialog.java:253), so the column keeps its values
		assertEquals("35.0", context.getParameters().ParameterTree_get("").string_get("2", null));
		assertTrue(errors.toString().contains("ShotAdjustDialog.applyFit"), errors.toString());
		// Shot 2 keeps its saved Elev1 of 90, though the plane would give 2·100 + 3·0 + 5 = 205
		// there.
		assertEquals(90.0, value(context.shotTable(), 1, "Elev1"));
	}

	@Test
	void idwRepairByGridAndByRegionStopsOnTheHiddenCoordinateNames(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home);
		// The region is a rectangle from -10 to 110 in X and from -10 to 10 in Y: it holds both
		// shots at Y 0 and leaves both receivers at Y 50 outside.
		context.getRegion().x = new double[] { -10, 110, 110, -10 };
		context.getRegion().y = new double[] { -10, -10, 10, 10 };
		click("IDW repair", false);
		// it stops where it places its panels under hidden names (IdwInterpolationDialog.java:135), before it shows
		assertTrue(errors.toString().contains("IdwInterpolationDialog.<init>"), errors.toString());
		IdwInterpolationDialog dialog = windows(IdwInterpolationDialog.class).get(0);
		assertFalse(dialog.isShowing());
		assertTrue(dialog.smoothingRadio.isEnabled(), "the project has a region");

		// the attribute list comes from the database under hidden table names (IdwInterpolationDialog.java:184,
		// JdbcDatabase's hidden SQL): none
		SwingUtilities.invokeAndWait(() -> dialog.shotCheckBox.doClick());
		assertEquals(0, dialog.attributeCombo.getItemCount());

		// by grid, with Elev1 as the attribute: the in-range points are looked up by hidden X, Y and flag
		// names (IdwInterpolationDialog.java:1095), so none is found and the grid is not made
		SwingUtilities.invokeAndWait(() -> {
			dialog.shotCheckBox.setSelected(true);
			// setStringArray puts Elev1 in the list by hand, since the database offered no
			// attributes.
			dialog.attributeCombo.setStringArray(new ArrayList<>(List.of("Elev1")));
			// The range 80 to 95 takes in the shots' Elev1 of 90 and leaves out the receivers' 60.
			dialog.minField.setText("80");
			dialog.maxField.setText("95");
			dialog.runButton.doClick();
		});
		// A red message marks the failure, and receiver 7 keeps its Elev1 of 60.
		assertEquals(Color.red, dialog.messageLabel.getForeground());
		assertEquals(60.0, value(context.receiverTable(), 0, "Elev1"));

		// by region: the points outside the region are looked up by the same hidden names (IdwInterpolationDialog.java:1018)
		SwingUtilities.invokeAndWait(() -> {
			// The colour is set to blue first, so a red read afterwards can only come from this
			// second run.
			dialog.messageLabel.setForeground(Color.blue);
			dialog.smoothingRadio.setSelected(true);
			dialog.runButton.doClick();
		});
		assertEquals(Color.red, dialog.messageLabel.getForeground());
		assertEquals(90.0, value(context.shotTable(), 0, "Elev1"));
	}

	@Test
	void nearestNeighbourTransferStopsOnTheHiddenColumnQuery(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home);
		// A SOURCE table with two valued points goes into the project database: by X, one lies
		// near shot 1 and the other near shot 2.
		context.getDatabase().execute("CREATE TABLE SOURCE (X DOUBLE, Y DOUBLE, V DOUBLE)");
		context.getDatabase().execute("INSERT INTO SOURCE VALUES (1, 1, 7.5), (99, 1, 8.5)");
		click("Nearest to shots", false);
		// the columns of the shot table are asked of the database with JdbcDatabase's hidden SQL
		// (InterpolationDialog.java:48), which stops the dialog before its lists and buttons are placed; it shows
		// all the same, empty, so the transfer cannot be started
		assertTrue(errors.toString().contains("InterpolationDialog.<init>"), errors.toString());
		InterpolationDialog dialog = windows(InterpolationDialog.class).get(0);
		assertTrue(dialog.isShowing());
		assertEquals(0, dialog.getContentPane().getComponentCount());
	}

	@Test
	void nearestMatchStopsOnTheHiddenTableNames(@TempDir Path home) throws Exception
	{
		openProject(home);
		click("Match to shots", false);
		// the shot and receiver tables are told by hidden names (TableMatchDialog.java:49, :52): neither is taken, and
		// the dialog stops on the missing table (:57) before anything is placed; it shows, empty, and matches nothing
		assertTrue(errors.toString().contains("TableMatchDialog.<init>") || errors.toString().contains("TableMatchDialog.refresh"), errors.toString());
		TableMatchDialog dialog = windows(TableMatchDialog.class).get(0);
		assertTrue(dialog.isShowing());
		assertEquals(0, dialog.getContentPane().getComponentCount());
	}
}
