/*
 * Builds a 200-trace table on disk under a temporary home and opens it as the current project. It
 * then opens the main window and uses its Tools menu to browse the table, jump to a typed row and
 * open the geometry window. The project context and the main window are process-wide, so the
 * finally block disposes the window and closes the database whether the checks pass or fail.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Refraction.StaticsProject.find;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's Tools menu opens TraceTablePanel on the open project: it browses the trace table, jumps to
 * the row typed in its row field, and its geometry button opens the geometry window (GeometryPanel), whose
 * geometry table name is a hidden string (GeometryPanel.java:71), so its tabs query "SELECT * FROM " and show no table.
 */
class TraceTablePanelTest
{
	@Test
	void browsesTraceTableAndJumpsToRow(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File folder = new File(new File(SharedApplicationData.staticsProjectPath(), "browse"), "TraceTable");
		assertTrue(folder.mkdirs());
		Ensemble traces = new Ensemble();
		// addEntry returns the header index that each trace's value is written at below.
		int statics = traces.dictionary().addEntry("Trace", "Static", DataType.Int);
		// Trace t holds 1000 + t, so row 150 reads 1150 in the table.
		for (int t = 0; t < 200; t++)
			traces.addTrace().header().putInt(statics, 1000 + t);
		TraceTable_Huge table = new TraceTable_Huge(folder.getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		// Appending is closed off before the project is opened, so the panel reads a finished
		// table.
		table.finishedAppending(null);
		// The project is opened by its folder name under the statics project path created above.
		RefractionContext.getInstance().openProject("browse");

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		// MainWindow.open builds Swing components, so it runs on the event thread and hands the
		// window out through the AtomicReference.
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				JMenuBar bar = window.getJMenuBar();
				JMenu tools = bar.getMenu(0);
				assertEquals("Tools", tools.getText());
				// Item 1 of the Tools menu opens the trace table window.
				tools.getItem(1).doClick();
			});
			TraceTablePanel panel = find(window.getContentPane(), TraceTablePanel.class);
			assertNotNull(panel, "the Tools menu shows the trace table window");
			JTable rows = panel.tablePane.getTable();
			assertTrue(rows.getModel() instanceof TraceTableModel);
			assertEquals(200, rows.getRowCount());
			assertEquals("Static", rows.getColumnName(1));
			assertEquals("1150", rows.getValueAt(150, 1));

			SwingUtilities.invokeAndWait(() -> {
				panel.rowField.setText("150");
				// postActionEvent fires the field's action listeners as Enter would.
				panel.rowField.postActionEvent();
			});
			// The check runs on the event thread after the jump's task, so it sees the scroll the
			// jump made.
			SwingUtilities.invokeAndWait(() -> assertTrue(rows.getVisibleRect().contains(rows.getCellRect(150, 0, true)), "row 150 is scrolled into view"));

			SwingUtilities.invokeAndWait(() -> panel.geometryButton.doClick());
			assertNotNull(find(window.getContentPane(), GeometryPanel.class), "the geometry button opens the geometry window");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.dispose());
			// Closing the database undoes openProject, so later tests do not find this project
			// open.
			RefractionContext.getInstance().closeDatabase();
		}
	}
}
