/*
 * Loads a column layout into the ASCII table panel, points its file widget at a fixed-width text
 * file, and checks the parsed records, then edits the layout with the add, delete, sort, save and
 * delete-all buttons. Add and delete rewrite the layout file at once, save writes the sorted
 * order, and a confirmed delete-all empties both the table and the file. deleteAll drives the
 * modal confirmation from the test thread by finding the showing JOptionPane and giving it an
 * answer.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The ASCII table editor opens a column layout and a text table, edits the layout and keeps its file. */
class DataTablePanelTest
{
	/* presses "delete all" and gives the confirmation the answer */
	static void deleteAll(DataTablePanel panel, int answer) throws Exception
	{
		// The click is queued with invokeLater because it opens a confirmation that holds the
		// event thread until it is answered; the latch shows the click returned after the answer.
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			panel.deleteAllButton.doClick();
			done.countDown();
		});
		JOptionPane pane = null;
		// Polls up to 200 times, 50 ms apart (about 10 s), for a showing dialog whose content is a
		// JOptionPane.
		for (int i = 0; i < 200 && pane == null; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
					pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
			Thread.sleep(50);
		}
		assertNotNull(pane, "no confirmation was asked");
		JOptionPane asked = pane;
		// Setting the value on the event thread closes the pane with that answer.
		SwingUtilities.invokeAndWait(() -> asked.setValue(answer));
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	void editsTheLayoutOfATable() throws Exception
	{
		Path dir = Files.createTempDirectory("ascii");
		File layout = dir.resolve("layout.txt").toFile();
		// Each layout row is name, type, first and last character: "  101 alpha   12.5" has
		// Station in characters 1 to 5, Name in 7 to 11 and Elev in 13 to 18.
		Files.write(layout.toPath(), List.of("Elev\tDouble\t13\t18", "Station\tInt\t1\t5", "Name\tText\t7\t11"));
		File data = dir.resolve("data.txt").toFile();
		// The second row's "1x2" can't be read as an Int, so its Station comes back null, while "
		// 3" in a Double column reads as 3.0.
		Files.write(data.toPath(), List.of(String.format("%5s %-5s %6s", "101", "alpha", "12.5"), String.format("%5s %-5s %6s", "1x2", "beta", "3")));

		DataTablePanel panel = new AsciiPanel().tablePanel;
		SwingUtilities.invokeAndWait(() -> {
			panel.loadFile(layout.getPath());
			panel.getFileWidget().setPath(data.getPath());
		});
		assertEquals(3, panel.dataTable.getRowCount());
		assertEquals("Double", panel.dataTable.getValueAt(0, 1));
		List<Object[]> records = panel.getTableView().getRecords();
		// Record values follow the layout's row order, Elev, Station, Name, not their order in the
		// text line.
		assertArrayEquals(new Object[] { 12.5, 101, "alpha" }, records.get(0));
		assertArrayEquals(new Object[] { 3.0, null, "beta" }, records.get(1));

		SwingUtilities.invokeAndWait(() -> {
			// Add appends Column4 as Text, starting and ending at 19, just past the last layout
			// end of 18; delete then removes row 1, Station, and the file is rewritten with no
			// save.
			panel.addButton.doClick();
			panel.dataTable.setRowSelectionInterval(1, 1);
			panel.deleteButton.doClick();
		});
		assertEquals(List.of("Elev\tDouble\t13\t18", "Name\tText\t7\t11", "Column4\tText\t19\t19"), Files.readAllLines(layout.toPath()));

		// the command menu can't reach sort (its command names are hidden): sort the layout, then save it
		SwingUtilities.invokeAndWait(() -> {
			// Sorting by first character puts Name (7) before Elev (13) and Column4 (19).
			panel.getModel().sort();
			panel.saveButton.doClick();
		});
		assertEquals(List.of("Name\tText\t7\t11", "Elev\tDouble\t13\t18", "Column4\tText\t19\t19"), Files.readAllLines(layout.toPath()));

		// Cancel leaves all three rows; OK clears the table and truncates the layout file to zero
		// bytes.
		deleteAll(panel, JOptionPane.CANCEL_OPTION);
		assertEquals(3, panel.dataTable.getRowCount());
		deleteAll(panel, JOptionPane.OK_OPTION);
		assertEquals(0, panel.dataTable.getRowCount());
		assertEquals(0, layout.length());
	}
}
