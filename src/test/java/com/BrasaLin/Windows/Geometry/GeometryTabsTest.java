/*
 * Checks the geometry tab window against layouts saved into a temporary home folder. One test
 * points the first tab at a three-line fixed-width file, refreshes the first two pages and reads
 * the parsed table back from the shared settings. The other opens the validation page with a
 * one-column header layout. The static layout and open helpers are also used by the other geometry
 * tests, and both must be called after the home path is set.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Geometry.GeometryBase;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The geometry tabs parse the ASCII table files with their layouts; the validation tab marks the entries a layout lacks. */
class GeometryTabsTest
{
	/* writes the column layout of the table as the layout editor keeps it: name, type, first and last character */
	static void layout(String key, Object... columns) throws Exception
	{
		// Each triple of arguments becomes one integer column. An argument count that is not a
		// multiple of three throws ArrayIndexOutOfBoundsException, and a wrongly typed argument
		// throws ClassCastException.
		AsciiFormat format = new AsciiFormat();
		for (int i = 0; i < columns.length; i += 3)
			format.getColumns().add(new AsciiFormat.AsciiColumn((String) columns[i], DataType.Int, (Integer) columns[i + 1], (Integer) columns[i + 2]));
		format.save(new GeometryBase().getSyntax(key));
	}

	/**
	 * Builds the tab window on the event thread and hands it back through an AtomicReference.
	 */
	static GeometryTabs open(String name) throws Exception
	{
		AtomicReference<GeometryTabs> tabs = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> tabs.set(new GeometryTabs(name)));
		return tabs.get();
	}

	@Test
	void parsesTheTableFiles(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		layout(GeometryBase.TABLE_ONE, "Line", 1, 5, "Point", 6, 10);
		Path data = Files.write(home.resolve("sources.txt"), List.of("  101  201", "  101  202", "  102  201"));

		GeometryTabs tabs = open("geo1");
		SwingUtilities.invokeAndWait(() -> {
			// The path is set and refresh clicked in the same task, so the file is parsed before
			// the assertions below run.
			tabs.panelOne.getFileWidget().setPath(data.toString());
			tabs.pageOne.refreshButton.doClick();
			// Page two has no file and no layout, so its refresh leaves an empty table and a red
			// status.
			tabs.pageTwo.refreshButton.doClick();
		});

		Table_Abstract sources = tabs.settings.tables.get(GeometryBase.TABLE_ONE);
		assertEquals(3, sources.row_count());
		// Rows 1 and 2 are "  101  202" and "  102  201", so Point is 202 and Line is 102, read
		// from columns 6-10 and 1-5.
		assertEquals(202, sources.getInt(1, sources.column_indexOfColumn("Point")));
		assertEquals(102, sources.getInt(2, sources.column_indexOfColumn("Line")));
		assertEquals(3, tabs.pageOne.tablePanel.getTable().getRowCount());
		assertEquals("3", tabs.pageOne.statusLabel.getText(), "row count after the (hidden) label");
		assertEquals(Color.blue, tabs.pageOne.statusLabel.getForeground());
		assertEquals(data.toString(), tabs.settings.getFileName(GeometryBase.TABLE_ONE), "the tab keeps its file in the settings");

		// the second table has neither file nor layout
		assertEquals(0, tabs.settings.tables.get(GeometryBase.TABLE_TWO).row_count());
		assertEquals(Color.red, tabs.pageTwo.statusLabel.getForeground());
	}

	@Test
	void validationMarksMissingEntries(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		// Only Line is laid out, so the header layout lacks the entry looked up for the first row.
		layout(GeometryBase.TABLE_ONE, "Line", 1, 5);

		ValidationPanel panel = open("geo2").pageFour;
		// the required entry names are hidden strings: every lookup finds the first row, which asks the header layout
		ValidationPanel.ValidationRow first = panel.rows.get(0);
		assertEquals(17, panel.rows.size());
		assertEquals(panel.errorColor, first.stateLabel.getBackground(), "the header layout lacks the entry");

		// The first row keeps the error colour after the action because the layout is unchanged.
		SwingUtilities.invokeAndWait(() -> panel.actionButton.doClick());
		assertEquals(panel.errorColor, first.stateLabel.getBackground());
		assertNotEquals(panel.errorColor, panel.rows.get(1).stateLabel.getBackground(), "the other rows are never looked up");
	}
}
