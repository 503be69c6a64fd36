/*
 * Drives RefractionNamedImportDialog on the event thread against a temporary home folder that
 * holds two node/point text files. It checks that the import button builds a TraceImport2 only
 * once a folder is chosen, and that the action takes the folder's file list. The test then runs
 * that action itself with a progress monitor that does nothing. It asserts that perform reports
 * failure and that the home folder still holds only the records folder.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.Import.TraceImport2;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Named import of a folder of node/point text files into a statics project: the dialog makes the
 * TraceImport2 with the folder's files, for its caller to run.
 */
class RefractionNamedImportDialogTest
{
	/**
	 * Progress monitor that drops every message and percentage, so perform can be called directly
	 * with no window to report to.
	 */
	static final IProgressMonitor MONITOR = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percent) {}
	};

	@Test
	void makesNodePointImportOfTheFolderFiles(@TempDir Path home) throws Exception
	{
		// Points the shared application data at the JUnit temporary folder, so any path derived
		// from the home path during the test falls inside a folder deleted afterwards.
		SharedApplicationData.singleton().setHomePath(home.toString());
		Path folder = Files.createDirectory(home.resolve("records"));
		Path a = Files.writeString(folder.resolve("a.txt"), "node 1 0 0 100 0 5\npoint 7 100 0 2.5 11.0\npoint 8 200 0 2.5 12.0\n");
		Path b = Files.writeString(folder.resolve("b.txt"), "node 2 0 50 100 50 5\npoint 9 100 50 2.5 13.0\n");

		AtomicReference<RefractionNamedImportDialog> opened = new AtomicReference<>();
		// The dialog is built on the event dispatch thread and invokeAndWait blocks until that is
		// done; the AtomicReference carries the instance out, since the lambda may only capture
		// effectively final locals.
		SwingUtilities.invokeAndWait(() -> opened.set(new RefractionNamedImportDialog()));
		RefractionNamedImportDialog dialog = opened.get();
		// it stops before it shows: the places of its panels are hidden strings (RefractionNamedImportDialog.java:63)
		assertFalse(dialog.isShowing());

		// no folder chosen yet: import makes nothing
		RefractionImportDialogTest.typeName(dialog.staticsSelector, "survey");
		SwingUtilities.invokeAndWait(() -> dialog.importButton.doClick());
		assertNull(dialog.importAction);

		// Name, folder and click run in one event-thread task, so the click sees both values
		// already set.
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameField.setText("nodes");
			dialog.pathChooser.setPath(folder.toString());
			dialog.importButton.doClick();
		});
		TraceImport2 action = dialog.importAction;
		assertNotNull(action);
		assertEquals("survey", dialog.getProjectPath());
		// the settings share the one key "" of the hidden strings; the last one put is the folder's file list
		assertEquals(List.of(a.toString(), b.toString()), action.parameters.stringList_get(""));

		// run by its caller, the import stops at its first setting: the grid size is not a text,
		// since the file list took the slot of the key "" (TraceImport2.java:244, readGridSize)
		assertFalse(action.perform(MONITOR));
		assertTrue(action.failed);
		try (var listed = Files.list(home))
		{
			// Files.list holds the directory open until closed, hence try-with-resources; a
			// listing of just the records folder shows the action created no file or folder beside
			// it.
			assertEquals(List.of(folder), listed.toList(), "nothing is written");
		}
	}
}
