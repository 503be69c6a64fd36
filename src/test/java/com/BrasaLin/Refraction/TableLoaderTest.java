/*
 * Opens a delay-time project in a temporary home and the main window on the event thread, finds
 * the refraction menu by the type of its first item's listener, and clicks that menu's
 * second-to-last item while System.err is captured. The click must log a failure from
 * TableLoader.loadValuesFromFile and leave the receiver table's column count as it was, so no
 * column was appended before the failure.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Windows.Refraction.Database.RefractionMenu;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refraction menu's table loading (TableLoader) from the start, up to the hidden trace-number column it reads first. */
class TableLoaderTest
{
	@Test
	void loadStopsAtTheHiddenTraceNumberColumn(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "loader");
		// Recorded before the click; the last assertion compares against it to show that the
		// failed load appended no column.
		int columns = context.receiverTable().column_count();
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Auto-flushing stream, so stack traces printed during the click are in the buffer when it
		// is read; the finally block restores the real stream even if the click throws.
		System.setErr(new PrintStream(errors, true));
		try
		{
			JMenuBar bar = opened.get().getJMenuBar();
			JMenuItem item = null;
			for (int i = 0; i < bar.getMenuCount(); i++)
			{
				JMenu menu = bar.getMenu(i);
				// Every menu is scanned and the last one that matches wins; the item taken is
				// second from the end of that menu.
				if (menu.getItemCount() > 0 && menu.getItem(0).getActionListeners()[0] instanceof RefractionMenu)
					item = menu.getItem(menu.getItemCount() - 2);
			}
			assertNotNull(item, "the refraction menu's item before the velocity basemap loads the tables");
			JMenuItem load = item;
			// invokeAndWait returns only after the click's listener has finished on the event
			// thread, so the captured errors are complete when checked below.
			SwingUtilities.invokeAndWait(load::doClick);
		}
		finally
		{
			System.setErr(err);
			// The captured text is echoed to the real stderr so it still shows in the test log.
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> opened.get().dispose());
		}
		// the trace-number column (TableLoader.java:50, strings[1]) and the file names (lines 25, 27) are hidden:
		// reading the first station's trace number fails, before any column is added or file read
		assertTrue(errors.toString().contains("TableLoader.loadValuesFromFile"), errors.toString());
		assertEquals(columns, context.receiverTable().column_count());
	}
}
