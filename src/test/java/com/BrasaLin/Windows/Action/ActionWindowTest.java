/*
 * Runs ProcessAction subclasses in an ActionWindow and checks its progress, messages and closing.
 * Steps reports four steps of 25 % to the monitor, or stops at its third step with an error
 * message. finished finds the showing dialog whose ActionWindow lists the action, waits for its
 * worker thread and flushes the event queue, so the labels and bar read afterwards are final. The
 * second run shows that a failing action stops its list, colours its message red and opens an
 * error dialog titled with the action's title.
 */
package com.BrasaLin.Windows.Action;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.ImportAction;
import com.BrasaLin.Action.ProcessAction;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ActionWindowTest
{
	/* four steps of 25 %; one with a failure fails at the third */
	static class Steps extends ProcessAction
	{
		/**
		 * Each progress value reported to the monitor, in order, so the test can check what the
		 * window was given.
		 */
		List<Double> told = new ArrayList<>();
		String failure;

		Steps(String title, String failure)
		{
			this.title = title;
			this.failure = failure;
		}

		public boolean execute(IProgressMonitor monitor)
		{
			for (int step = 1; step <= 4; step++)
			{
				// The failure returns before step 3 reports any progress, so a failing action
				// records only 25 and 50, and its errorMessage is set before it returns false.
				if (failure != null && step == 3)
				{
					errorMessage = failure;
					return false;
				}
				// Sets the inherited progress field, which is read back straight away for the
				// monitor and the record.
				setPercentDone(25 * step);
				monitor.setPercentDone(progress);
				monitor.setMessage_Level2("step " + step);
				told.add(progress);
			}
			return true;
		}
	}

	/**
	 * Windows are scanned on the event thread; the last showing dialog that matches wins, and null
	 * means none matched.
	 */
	static JDialog showing(Predicate<JDialog> which) throws Exception
	{
		JDialog[] found = new JDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && which.test((JDialog) w))
					found[0] = (JDialog) w;
		});
		return found[0];
	}

	/* the action window that lists the action, once it has run its list */
	static ActionWindow finished(String action) throws Exception
	{
		// The window is picked by its list model holding the action's title, since a test can have
		// more than one action window open.
		Container pane = showing(d -> d.getContentPane().getComponentCount() > 0 && d.getContentPane().getComponent(0) instanceof ActionWindow
			&& ((ActionWindow) d.getContentPane().getComponent(0)).listModel.contains(action)).getContentPane();
		ActionWindow window = (ActionWindow) pane.getComponent(0);
		// Waits up to 10 s for the run thread; the empty invokeAndWait then lets label and bar
		// updates that the worker queued on the event thread run first.
		window.worker.join(10000);
		SwingUtilities.invokeAndWait(() -> {});
		return window;
	}

	@Test
	void runsAnActionToItsEndAndShowsAFailure() throws Exception
	{
		Steps counting = new Steps("Counting", null);
		// execute opens the action window itself on the event thread; finished then finds it by
		// the action's title.
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> new ImportAction().execute(counting)));
		ActionWindow window = finished("Counting");
		assertEquals(List.of(25.0, 50.0, 75.0, 100.0), counting.told);
		// At 100 % the bar reads 1000, ten units for each percent.
		assertEquals(1000, window.progressBar.getValue());
		assertEquals("step 4", window.messageLevel2.getText());
		SwingUtilities.invokeAndWait(() -> window.closeButton.doClick());
		// A disposed dialog is no longer displayable.
		assertFalse(window.dialog.isDisplayable(), "Close closes the window once the list has run");

		ImportAction list = new ImportAction();
		Steps failing = new Steps("Failing", "disk full"), after = new Steps("After", null);
		list.add(failing);
		list.add(after);
		// Constructing the window with the list is enough to start the run.
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> new ActionWindow(list)));
		ActionWindow failed = finished("Failing");
		assertEquals(List.of(25.0, 50.0), failing.told);
		assertTrue(after.told.isEmpty(), "the action after a failure does not run");
		assertEquals("disk full", failed.messageLevel2.getText());
		assertEquals(Color.red, failed.messageLevel2.getForeground());
		JDialog error = showing(d -> "Failing".equals(d.getTitle()));
		assertNotNull(error, "the error is shown in a message dialog");
		SwingUtilities.invokeAndWait(() -> {
			error.dispose();
			failed.dialog.dispose();
		});
	}
}
