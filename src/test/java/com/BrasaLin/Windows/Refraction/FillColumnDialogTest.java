/*
 * Builds a statics project on disk whose trace table has three traces and opens it in the
 * RefractionContext. It then fills the Static column with 7 through FillColumnDialog and reloads
 * the table to check that the values reached the files. The OK click blocks on a confirmation, so
 * a helper thread watches for the option pane and answers it. The reserved-name check runs first,
 * then the fill. The dialog is disposed in finally so that a failed assertion leaves no window
 * open.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FillColumnDialog (TraceTablePanel's view button) sets a trace-table column to a constant and keeps it with the
 * project; a reserved column is refused. Its layout stops at the hidden BorderLayout place of its controls
 * (FillColumnDialog.java:91), so the dialog opens empty and not modal; the test works its own buttons.
 */
class FillColumnDialogTest
{
	/* an open project whose trace table has three traces with an Int and a Float column, and the column a float import leaves under its hidden name */
	static RefractionContext openProject(Path home, String name) throws Exception
	{
		// The home path decides where staticsProjectPath points, so it must be set before the
		// project folder is made.
		SharedApplicationData.singleton().setHomePath(home.toString());
		File folder = new File(new File(SharedApplicationData.staticsProjectPath(), name), "TraceTable");
		// mkdirs returns false when the folder already exists, so each run needs a fresh home.
		assertTrue(folder.mkdirs());
		Ensemble traces = new Ensemble();
		// addEntry returns the entry's index in the header dictionary, which is used below to
		// write each trace's value.
		int statics = traces.dictionary().addEntry("Trace", "Static", DataType.Int);
		int offset = traces.dictionary().addEntry("Trace", "Offset", DataType.Float);
		for (int t = 0; t < 3; t++)
		{
			// Static gets 0, 1 and 2, and Offset gets 0, 100 and 200. After the fill, trace 2's
			// Offset must still read 200.
			traces.addTrace().header().putInt(statics, t);
			traces.trace(t).header().putFloat(offset, 100 * t);
		}
		// The table is written under the project's TraceTable folder before the project is opened,
		// so openProject finds it there.
		TraceTable_Huge table = new TraceTable_Huge(folder.getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		// finishedAppending ends the writing, so the files are complete before the context reads
		// them.
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(name);
		context.getTraceTableWrapper().traceTable().column_append("", DataType.Float);
		return context;
	}

	/* answers the confirmation that applyValue asks for with OK, from outside the event thread */
	static Thread confirm()
	{
		// Polls up to 100 times at 100 ms, about ten seconds, for a showing JDialog whose first
		// content component is a JOptionPane. Setting OK and disposing happen on the event thread,
		// which lets the blocked confirmation return OK. If no pane shows, the thread just ends
		// and the test fails on completed.
		Thread thread = new Thread(() -> {
			for (int i = 0; i < 100; i++)
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					{
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(() -> { pane.setValue(JOptionPane.OK_OPTION); w.dispose(); });
						return;
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		thread.start();
		return thread;
	}

	@Test
	void fillsColumnAndRefusesReserved(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home, "fill");
		FillColumnDialog[] made = new FillColumnDialog[1];
		// Both creating and opening run on the event thread. open returns because the dialog is
		// not modal, so the test can drive its controls afterwards.
		SwingUtilities.invokeAndWait(() -> { made[0] = new FillColumnDialog(); made[0].open(); });
		FillColumnDialog dialog = made[0];
		try
		{
			// the reserved names are hidden strings (FillColumnDialog.java:186-191): the column named by the empty entry is refused
			SwingUtilities.invokeAndWait(() -> dialog.columnList.setSelectedItem(""));
			assertFalse(dialog.okButton.isEnabled());
			assertEquals(Color.red, dialog.statusLabel.getForeground());

			SwingUtilities.invokeAndWait(() -> {
				dialog.columnList.setSelectedItem("Static");
				dialog.valueField.setText("7");
			});
			assertTrue(dialog.okButton.isEnabled());
			// The watcher starts before the click because the click blocks until the confirmation
			// is answered. join makes sure the answer has been given before completed is read.
			Thread answer = confirm();
			SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
			answer.join();
			assertTrue(dialog.completed);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> dialog.dispose());
		}
		// written through to the project's trace table files
		context.reloadTraceTable();
		ITraceTable table = context.getTraceTableWrapper().traceTable();
		int column = table.column_indexOfColumn("Static");
		// All three rows must now read 7 where they held 0, 1 and 2.
		for (long row = 0; row < 3; row++)
			assertEquals(7, table.getInt(row, column));
		assertEquals(200f, table.getFloat(2, table.column_indexOfColumn("Offset")), "the other columns stay");
	}
}
