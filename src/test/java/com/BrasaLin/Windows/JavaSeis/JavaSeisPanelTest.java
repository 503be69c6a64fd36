/*
 * Writes a minimal dataset description into a temporary folder, opens the JavaSeis browser from
 * the main window's Tools menu and reads back its summary, axes and trace tables and its frame
 * selectors. Setting the path selector triggers the load, first on the dataset folder and then on
 * its parent, which holds no description. Window creation, menu clicks and path changes all run on
 * the event thread, and the window is always disposed.
 */
package com.BrasaLin.Windows.JavaSeis;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JavaSeis browser from the main window's Tools menu: a dataset folder shows its summary, axes and trace
 * properties; a folder that isn't a dataset shows no summary. The tables' column names are hidden strings that
 * coincide, so the summary and the trace-property tables each keep one column, holding the last value put in a row
 * (JavaSeisPanel.java:196-197 and 402-406).
 */
class JavaSeisPanelTest
{
	/**
	 * Depth-first search for the first JavaSeisPanel under the container; returns null when none
	 * exists.
	 */
	static JavaSeisPanel find(Container container)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof JavaSeisPanel)
				return (JavaSeisPanel) child;
			if (child instanceof Container && find((Container) child) != null)
				return find((Container) child);
		}
		return null;
	}

	/**
	 * Reads from the model, so column order or sorting in the view cannot change the value
	 * returned.
	 */
	static Object cell(JTable table, int row, int column)
	{
		return table.getModel().getValueAt(row, column);
	}

	@Test
	void showsDatasetDescription(@TempDir Path dir) throws Exception
	{
		File dataset = new File(dir.toFile(), "line7.js");
		assertTrue(dataset.mkdir());
		// Each row gives one axis's values in the order of keys below: label, units, length,
		// logical origin, logical step, physical origin and physical step.
		String[][] axes = { { "TIME", "ms", "250", "0", "1", "0", "4" }, { "CHANNEL", "", "10", "1", "1", "1", "1" },
				{ "SOURCE", "", "4", "100", "2", "2000", "50" } };
		StringBuilder text = new StringBuilder("dimensions=3\nbyteOrder=LITTLE_ENDIAN\ndataType=CUSTOM\ntraceFormat=FLOAT\n");
		String[] keys = { "label", "units", "length", "logicalOrigin", "logicalDelta", "physicalOrigin", "physicalDelta" };
		for (int i = 0; i < 3; i++)
		{
			text.append("axis." + i + ".domain=space\n");
			for (int k = 0; k < keys.length; k++)
				text.append("axis." + i + "." + keys[k] + "=" + axes[i][k] + "\n");
		}
		// Two trace properties: SOURCE as an integer at byte 0 and OFFSET as a float at byte 4.
		text.append("properties=2\nproperty.0.label=SOURCE\nproperty.0.description=Source\nproperty.0.format=INTEGER\n"
				+ "property.0.count=1\nproperty.0.offset=0\nproperty.1.label=OFFSET\nproperty.1.description=Offset\n"
				+ "property.1.format=FLOAT\nproperty.1.count=1\nproperty.1.offset=4\n");
		Files.writeString(new File(dataset, "dataset.properties").toPath(), text);

		AtomicReference<MainWindow> window = new AtomicReference<>();
		AtomicReference<JavaSeisPanel> panel = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			window.set(MainWindow.open());
			// The Tools menu is the bar's first menu; its item labelled "JavaSeis dataset" puts
			// the browser in the content pane.
			JMenu tools = window.get().getJMenuBar().getMenu(0);
			for (int i = 0; i < tools.getItemCount(); i++)
				if ("JavaSeis dataset".equals(tools.getItem(i).getText()))
					tools.getItem(i).doClick();
			panel.set(find(window.get().getContentPane()));
		});
		try
		{
			JavaSeisPanel browser = panel.get();
			assertNotNull(browser, "the Tools item opens the browser");
			// Setting the path loads the description, which fills the tables read below.
			SwingUtilities.invokeAndWait(() -> browser.pathSelector.setPath(dataset.getPath()));
			JTable summary = browser.summaryTable;
			assertEquals(7, summary.getRowCount(), "3 axes: no volume count");
			// The three axis lengths, last axis first, then the dimension count, the byte order,
			// the data type and the trace format.
			String[] values = { "4", "10", "250", "3", "LITTLE_ENDIAN", "CUSTOM", "FLOAT" };
			for (int row = 0; row < values.length; row++)
				assertEquals(values[row], cell(summary, row, 0));

			JTable axesTable = browser.axesTable;
			assertEquals(4, axesTable.getColumnCount());
			// Column 0 labels the rows and column i+1 holds axis i; rows run domain, label, units,
			// length, logical step, logical origin, physical step and physical origin, and the
			// physical values read back as doubles.
			assertEquals(8, axesTable.getRowCount());
			assertEquals("space", cell(axesTable, 0, 1));
			assertEquals("CHANNEL", cell(axesTable, 1, 2));
			assertEquals("ms", cell(axesTable, 2, 1));
			assertEquals("4", cell(axesTable, 3, 3));
			assertEquals("2", cell(axesTable, 4, 3), "logical step");
			assertEquals("100", cell(axesTable, 5, 3), "logical origin");
			assertEquals("50.0", cell(axesTable, 6, 3), "physical step");
			assertEquals("2000.0", cell(axesTable, 7, 3), "physical origin");
			// The third axis, SOURCE, has length 4, one combo entry per frame; with only 3
			// dimensions the fourth combo is off.
			assertEquals(4, browser.dim3Combo.getItemCount(), "one entry per frame");
			assertEquals("SOURCE", browser.dim3Label.getText());
			assertFalse(browser.dim4Combo.isEnabled());

			// One row per trace property.
			assertEquals(2, browser.traceTable.getRowCount());
			assertEquals("4", cell(browser.traceTable, 1, 0), "the offset, put last");

			// The parent folder has no dataset.properties.
			SwingUtilities.invokeAndWait(() -> browser.pathSelector.setPath(dir.toString()));
			assertEquals(0, browser.summaryTable.getRowCount(), "a folder without a description is refused");
		}
		finally
		{
			// Disposed on the event thread even when an assertion fails.
			SwingUtilities.invokeAndWait(() -> window.get().dispose());
		}
	}
}
