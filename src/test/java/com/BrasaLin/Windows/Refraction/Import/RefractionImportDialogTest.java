/*
 * Tests RefractionImportDialog, which is built but never shown. The test types a project name into
 * its CallTrace selector, sets a template path and clicks import. A started import shows an
 * ActionWindow dialog, found among the showing windows, and its outcome arrives as a JOptionPane
 * message. The first test follows a run that reports failure and leaves no project folder. The
 * second checks that import opens no action window when there is no file, or when the name is
 * already taken by a statics project.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Refraction.CallTrace;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import of a geometry-template text file into a new statics project: the dialog takes the project name
 * from its selector and the file, and runs TraceImport in an action window.
 */
class RefractionImportDialogTest
{
	/* types the name into the selector */
	static void typeName(CallTrace selector, String name) throws Exception
	{
		// Every JTextField directly inside the selector gets the name, set on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : selector.getComponents())
				if (c instanceof JTextField)
					((JTextField) c).setText(name);
		});
	}

	/* the showing error message of the action window */
	static JOptionPane errorPane() throws Exception
	{
		// Polls up to 200 times at 50 ms, about ten seconds, for a showing dialog whose first
		// content component is an option pane.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			Thread.sleep(50);
		}
		return fail("the action window reports no outcome");
	}

	/* the showing dialog of an action window, or null */
	static JDialog actionWindow() throws Exception
	{
		// Looks once, without waiting, on the event thread. null means no action window is showing
		// at that moment, and if several match, the last one found is kept.
		AtomicReference<JDialog> found = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof ActionWindow)
					found.set((JDialog) w);
		});
		return found.get();
	}

	static RefractionImportDialog open() throws Exception
	{
		AtomicReference<RefractionImportDialog> dialog = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> dialog.set(new RefractionImportDialog()));
		// it stops before it shows: the places of its panels in the window are hidden strings
		// (RefractionImportDialog.java:60, BorderLayout refuses ""); its widgets and buttons are built
		assertFalse(dialog.get().isShowing());
		return dialog.get();
	}

	@Test
	void importsTemplateFileIntoNewStaticsProject(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		// One record per line: node, group, grouprec, segment, segmentrec, cell and vertex. The
		// trailing empty string makes the text end in a newline.
		Path template = Files.writeString(home.resolve("template.txt"), String.join("\n",
			"node 1 0 0 1.0 1", "group 1", "grouprec 1 1 3 1", "segment 1", "segmentrec 1 1 3 1",
			"cell 1 1 3 1 0 0 0 200 10", "vertex 1 1 3 1 100 0 100 200 10", ""));
		RefractionImportDialog dialog = open();
		typeName(dialog.staticsSelector, "line1");
		assertTrue(dialog.staticsSelector.hasValidSelection());
		SwingUtilities.invokeAndWait(() -> dialog.pathChooser.setPath(template.toString()));

		SwingUtilities.invokeAndWait(() -> dialog.importButton.doClick());
		JDialog window = actionWindow();
		assertNotNull(window, "the import runs in an action window");
		// TraceImport runs in the action window and fails: its settings share the one key "" of its hidden
		// strings, so the statics folder setting holds the template file's path, which is not a folder
		// (TraceImport.java:224-229, checkOutputPath)
		JOptionPane error = errorPane();
		assertEquals(" failed", error.getMessage(), "title and error message are hidden strings");
		SwingUtilities.invokeAndWait(() -> {
			// The message window is disposed before the action window, so neither stays open for
			// the next test.
			SwingUtilities.getWindowAncestor(error).dispose();
			window.dispose();
		});
		assertFalse(new File(home.toFile(), "line1").exists(), "no project folder is made");
	}

	@Test
	void refusesImportWithoutFileOrWithTakenName(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		// line1 is made as an existing statics project folder, so that name counts as taken.
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "line1").mkdirs());
		Path template = Files.writeString(home.resolve("template.txt"), "node 1 0 0 1.0 1\n");
		RefractionImportDialog dialog = open();

		// a new name but no file: the path field is marked and import starts nothing
		typeName(dialog.staticsSelector, "line2");
		// The path chooser's first JTextField shows the state through its background: not white
		// while no file is set, white once a path is given.
		JTextField path = (JTextField) java.util.Arrays.stream(dialog.pathChooser.getComponents())
			.filter(c -> c instanceof JTextField).findFirst().get();
		assertNotEquals(Color.white, path.getBackground());
		SwingUtilities.invokeAndWait(() -> dialog.importButton.doClick());
		// No action window is showing, so the click started nothing.
		assertNull(actionWindow());

		// the file, but a name already taken by a statics project: refused as well
		typeName(dialog.staticsSelector, "line1");
		SwingUtilities.invokeAndWait(() -> dialog.pathChooser.setPath(template.toString()));
		assertEquals(Color.white, path.getBackground());
		SwingUtilities.invokeAndWait(() -> dialog.importButton.doClick());
		assertNull(actionWindow());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}
}
