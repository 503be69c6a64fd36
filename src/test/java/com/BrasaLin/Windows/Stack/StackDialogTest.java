/*
 * Opens the StackProject line project and shows the stacked-lines GraphViewer from StackMenu. It
 * presses the viewer's build button and then the dialog's start button, capturing standard error
 * around both presses. Each press is checked by a stack frame naming a constructor that ended
 * early. Afterwards the project's StackStore shows that the first line name is reserved but no
 * line is committed, and the context's menus are enabled again.
 */
package com.BrasaLin.Windows.Stack;

import com.BrasaLin.Windows.Refraction.Database.DatabaseMenuTest;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackStore;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Stacked lines from StackMenu's stack item (GraphViewer): its build button makes
 * the stack dialog, which lays out its fields under a hidden place name
 * (StackDialog:90) and so never shows. Its start button then reserves the next
 * line of the project's StackStore and makes the line, which stops where it
 * opens its first point file in a hidden file mode (SeismicLine:447): the name
 * stays reserved, nothing is committed, and the menus are enabled again.
 */
class StackDialogTest
{
	@Test
	void theDialogReservesItsLineInTheStore(@TempDir Path home) throws Exception
	{
		RefractionContext context = StackProject.open(home, "lines");
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			JMenu menu = DatabaseMenuTest.menuOf(window.getJMenuBar(), StackMenu.class);
			// Item 1 of StackMenu's menu shows the GraphViewer.
			SwingUtilities.invokeAndWait(() -> menu.getItem(1).doClick());
			GraphViewer viewer = GliTestProject.find(window.getContentPane(), GraphViewer.class);
			assertNotNull(viewer, "the stack item shows the stacked lines");

			System.setErr(new PrintStream(errors, true));
			SwingUtilities.invokeAndWait(() -> viewer.buildButton.doClick());
			assertTrue(errors.toString().contains("StackDialog.<init>"), errors.toString());
			StackDialog dialog = null;
			// The dialog never shows, so it is found by type among all windows, shown or not.
			for (Window w : Window.getWindows())
				if (w instanceof StackDialog)
					dialog = (StackDialog) w;
			assertNotNull(dialog, "the dialog was made");
			assertFalse(dialog.isShowing());

			// Clearing the buffer makes the second check see only what the start button printed.
			errors.reset();
			// The dialog is copied to an effectively final local so that the lambda can capture
			// it.
			StackDialog made = dialog;
			SwingUtilities.invokeAndWait(() -> made.startButton.doClick());
			assertTrue(errors.toString().contains("SeismicLine.<init>"), errors.toString());
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		StackStore store = context.stackStore();
		// A second reservation of "Line1" is refused, which shows that the start button had
		// already taken that name.
		assertFalse(store.reserveLine("Line1"), "the first line's name is reserved");
		assertTrue(store.lines().isEmpty(), "no line was committed");
		assertTrue(context.isMenuEnabled());
	}
}
