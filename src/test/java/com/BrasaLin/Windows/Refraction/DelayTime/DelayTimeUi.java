/*
 * Opens the main window on the event thread, finds its delay-time menu and captures System.err;
 * click, waitFor, find, value and settle are the helpers all delay-time tests share. The error
 * stream is redirected only after the window is made. close puts the stream back, prints what was
 * caught to the real stream and disposes every window, so each test must call close once when it
 * is done.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.SoldeBex.Data.Table_Abstract;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/** The main window with its delay-time menu, for the delay-time tests: windows, buttons and the error stream. */
class DelayTimeUi
{
	MainWindow window;
	DelayTimeMenu menu;
	/**
	 * Holds the stream that was in place before the redirect, so close can put it back.
	 */
	PrintStream err = System.err;
	ByteArrayOutputStream errors = new ByteArrayOutputStream();

	DelayTimeUi() throws Exception
	{
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		window = opened.get();
		JMenuBar bar = window.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu candidate = bar.getMenu(i);
			// The menu is recognised by the type of its first item's first action listener; if
			// several menus match, the last one wins.
			if (candidate.getItemCount() > 0 && candidate.getItem(0) != null && candidate.getItem(0).getActionListeners()[0] instanceof DelayTimeMenu)
				menu = (DelayTimeMenu) candidate.getItem(0).getActionListeners()[0];
		}
		assertNotNull(menu, "the main window carries the delay-time menu");
		// Auto-flush pushes each println into the buffer at once, so errors() sees the output
		// right after a job.
		System.setErr(new PrintStream(errors, true));
	}

	/* clicks on the event thread and waits (later: does not wait, for items that open a modal dialog) */
	static void click(AbstractButton button, boolean later) throws Exception
	{
		if (later)
			SwingUtilities.invokeLater(button::doClick);
		else
			SwingUtilities.invokeAndWait(button::doClick);
	}

	/* the first showing window that the test accepts, waited for */
	static <T extends Window> T waitFor(Class<T> type, Predicate<T> test) throws Exception
	{
		// Polls up to 300 times at 50 ms, about 15 seconds; fail throws, so its return value is
		// never used.
		for (int i = 0; i < 300; i++)
		{
			for (Window open : Window.getWindows())
				if (type.isInstance(open) && open.isShowing() && test.test(type.cast(open)))
					return type.cast(open);
			Thread.sleep(50);
		}
		return fail("no " + type.getSimpleName() + " shows");
	}

	/* the first component of the type under the container whose test holds */
	static <T> T find(Container container, Class<T> type, Predicate<T> test)
	{
		// Depth-first and in child order: a child that matches is returned before its own children
		// or later siblings are searched; null when nothing matches.
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/* waits until the event thread has done what was queued */
	static double value(Table_Abstract table, int row, String column) throws Exception
	{
		// Reads a cell as a double, looking the column up by name on every call.
		return table.getDouble(row, table.column_indexOfColumn(column));
	}

	static void settle() throws Exception
	{
		// An empty task that is waited on returns only after every task queued before it has run;
		// work those tasks queue in turn is not waited for.
		SwingUtilities.invokeAndWait(() -> {});
	}

	String errors()
	{
		return errors.toString();
	}

	void close() throws Exception
	{
		// The stream is put back first, so anything printed while windows are disposed goes to the
		// real stream.
		System.setErr(err);
		err.print(errors);
		SwingUtilities.invokeAndWait(() -> {
			for (Window open : Window.getWindows())
				open.dispose();
		});
	}
}
