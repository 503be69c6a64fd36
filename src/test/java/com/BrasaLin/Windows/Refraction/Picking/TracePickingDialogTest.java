/*
 * Builds a project with one shot and three traces whose Source header is 10, 20 and 30 and whose
 * Pick header is -9999, opens it, then drives TracePickingDialog on the event thread: open with
 * the Source column, choose Pick as the target, run, confirm the overwrite, close. The run is
 * queued with invokeLater because its confirmation is modal and would block invokeAndWait; the
 * test finds that confirmation by polling and answers it. The checks then read the Pick column
 * back from the context's trace table and look at the dialog's completed flag.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The picking dialog opens on the project's trace table with the asked column
 * as source, and its run fills the chosen column after the user confirms.
 * The fill stops on hidden strings: TraceTableScanner finds none of its
 * columns (TraceTableScanner.java:365, names ""), and reading the trace's
 * amplitude from no column throws (TraceTableScanner.java:492), so the pick
 * column keeps its values and the run is not completed.
 */
class TracePickingDialogTest
{
	/**
	 * Writes a station table with a single Station column, one row per number, always under the
	 * table name stations.
	 */
	static void saveStations(File file, int... stations) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("stations");
		int station = table.column_append("Station", DataType.Int);
		for (int value : stations)
			table.putInt(table.row_increment(), station, value);
		table.saveBinary(file.getPath());
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about ten seconds), and returns null instead of failing
	 * so the caller's assertNotNull gives the message; a dialog counts only if its first content
	 * component is the JOptionPane itself.
	 */
	static JOptionPane findOptionPane() throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
			{
				if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane().getComponentCount() > 0
						&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	void runStopsOnHiddenColumnNames(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "picks");
		File traceFolder = new File(project, "TraceTable");
		// mkdirs also makes the project folder, so it exists before the station tables are saved
		// into it.
		assertTrue(traceFolder.mkdirs());
		saveStations(new File(project, "Shots.table"), 101);
		saveStations(new File(project, "Receivers.table"), 1, 2, 3);
		Ensemble template = new Ensemble();
		int shot = template.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int source = template.dictionary().addEntry("Trace", "Source", DataType.Float);
		int pick = template.dictionary().addEntry("Trace", "Pick", DataType.Float);
		// The table is made from the template while it has no traces yet; the three traces go in
		// through appendEnsemble below.
		TraceTable_Huge traces = new TraceTable_Huge(traceFolder.getPath(), "Trace", template, 4);
		for (int t = 0; t < 3; t++)
		{
			// Trace t is the one just added, so trace(t) on the next lines reaches it; all three
			// sit on shot 101 with Source 10 * (t + 1), that is 10, 20 and 30.
			template.addTrace().header().putInt(shot, 101);
			template.trace(t).header().putFloat(source, 10.0f * (t + 1));
			template.trace(t).header().putFloat(pick, -9999.0f);
		}
		traces.appendEnsemble(template);
		traces.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("picks");

		TracePickingDialog[] made = new TracePickingDialog[1];
		// Both calls run on the event thread; the one-element array hands the dialog out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> {
			made[0] = TracePickingDialog.getInstance();
			made[0].openWithColumn("Source");
		});
		TracePickingDialog dialog = made[0];
		assertEquals("Source", dialog.xColumnList.getSelectedString());

		// Queued, not waited for: the run asks for confirmation in a modal box, and waiting here
		// would block until that box is answered.
		SwingUtilities.invokeLater(() -> {
			dialog.yColumnList.setPreferredSelected("Pick");
			dialog.runButton.doClick();
		});
		JOptionPane confirm = findOptionPane();
		assertNotNull(confirm, "the run asks before it overwrites the column");
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
		// Close is clicked in a later event than the one that answered the confirmation.
		SwingUtilities.invokeAndWait(() -> dialog.closeButton.doClick());

		ITraceTable table = context.getTraceTableWrapper().traceTable();
		int column = table.column_indexOfColumn("Pick");
		// All three rows still hold the value written at setup, so the run wrote nothing into
		// Pick.
		for (long row = 0; row < 3; row++)
			assertEquals(-9999.0f, table.getFloat(row, column));
		assertFalse(dialog.completed);
		assertFalse(dialog.isShowing());
	}
}
