/*
 * Makes two statics projects under a temporary home, gives line2 a one-row shot table, opens
 * line1, and drives a ProjectCopyDialog built on the event thread. Select switches the shared
 * context to the listed project. Copy runs through two option panes, which are answered from the
 * test thread while the click waits, queued with invokeLater.
 */
package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.SaveTableDialogTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project dialog opens another project of the list, or copies the open one. */
class ProjectCopyDialogTest
{
	@Test
	void selectsAndCopiesProjects(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File projects = new File(SharedApplicationData.staticsProjectPath());
		assertTrue(new File(projects, "line1").mkdirs());
		assertTrue(new File(projects, "line2").mkdirs());
		Table_Memory shots = new Table_Memory();
		shots.setName("shots");
		// column_append returns the new column's index and row_increment the new row's, so this
		// one line stores station 101 in the new row.
		shots.putInt(shots.row_increment(), shots.column_append("Station", DataType.Int), 101);
		shots.saveBinary(new File(projects, "line2/Shots.table").getPath());
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("line1");

		ProjectCopyDialog[] made = new ProjectCopyDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new ProjectCopyDialog());
		ProjectCopyDialog dialog = made[0];
		// it stops before it shows (the places of its panels are hidden, ProjectCopyDialog.java:73); its list and buttons are there
		assertFalse(dialog.isShowing());
		// The list holds the names of the project folders, line1 then line2.
		assertEquals(List.of("line1", "line2"), dialog.subdirectoryNames);

		SwingUtilities.invokeAndWait(() -> {
			// Index 1 is line2, so select switches the open project from line1 to line2.
			dialog.folderList.setSelectedIndex(1);
			dialog.selectButton.doClick();
		});
		assertEquals("line2", context.getProjectName());

		// Copy shows a modal note and then a name prompt, so the click is queued and the panes are
		// answered from here.
		SwingUtilities.invokeLater(() -> dialog.copyButton.doClick());
		JOptionPane note = SaveTableDialogTest.pane();
		SwingUtilities.invokeAndWait(() -> note.setValue(JOptionPane.OK_OPTION));
		JOptionPane ask = SaveTableDialogTest.pane();
		// The second pane must be a new one, which shows that the note was closed before the name
		// was asked.
		assertNotSame(note, ask);
		SwingUtilities.invokeAndWait(() -> {
			ask.setInputValue("copy1");
			ask.setValue(JOptionPane.OK_OPTION);
		});
		// An empty task lets the work queued by the answer run before the files are checked.
		SwingUtilities.invokeAndWait(() -> {});
		// the copy's folder is made, and its database at the folder plus a hidden file name
		// (ProjectCopyDialog.java:128), so beside it; copying the shot table stops on
		// JdbcDatabase's hidden SQL (ProjectCopyDialog.java:133), before the copy opens
		assertTrue(new File(projects, "copy1").isDirectory());
		assertTrue(new File(projects, "copy1.mv.db").isFile());
		assertEquals("line2", context.getProjectName());
	}
}
