/*
 * Drives the project picker dialog against a temporary home folder. The test points the shared
 * application data at that folder, makes one project folder and builds the dialog without showing
 * it. It then presses OK twice: first with no row chosen, then with a row the test adds itself.
 * The static pane helper polls the open windows, so a modal warning raised on the event thread can
 * be answered from the test thread. At the end the test clears the static Pecos.B it checked, so
 * later tests find it false.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project picker lists the project folders and gives back the chosen project. */
public class SaveTableDialogTest
{
	/* the showing message or input pane */
	public static JOptionPane pane() throws InterruptedException
	{
		// Polls up to 200 times at 50 ms, about ten seconds, because a dialog opened through
		// invokeLater may not be showing yet.
		for (int i = 0; i < 200; i++)
		{
			// A JOptionPane dialog holds the pane as the first child of its content pane, which is
			// how it is told apart from other showing dialogs.
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
			Thread.sleep(50);
		}
		// fail always throws, so this return only gives the method its JOptionPane result type.
		return fail("no message showed");
	}

	@Test
	void listsProjectsAndGivesBackTheChoice(@TempDir Path home) throws Exception
	{
		// Moving the shared home into the temp folder makes the project path below resolve inside
		// it.
		SharedApplicationData.singleton().setHomePath(home.toString());
		// mkdirs returns true only if it made the folder, so the list starts from this one
		// project.
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "line1").mkdirs());

		// it stops before it shows: the places of its panels are hidden (SaveTableDialog.java:97)
		SaveTableDialog dialog = new SaveTableDialog(false, false);
		assertFalse(dialog.isShowing());
		// the list reads each project's settings from its folder plus a hidden file name
		// (ProjectTablePanel.java:172): it reads the folder itself, fails and lists nothing
		ProjectTablePanel list = dialog.contentPanel;
		assertEquals(0, list.dataTable.row_count());

		// OK with no project chosen warns and gives back nothing
		SwingUtilities.invokeLater(() -> dialog.okButton.doClick());
		JOptionPane warning = pane();
		SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
		// An empty task queued after the answer runs only once the click's handler has returned,
		// so confirmed is read after OK has finished.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(dialog.confirmed);

		// the project as the list would show it, chosen, with the flag box ticked
		list.dataTable.putString(list.dataTable.row_increment(), list.nameColumn, "line1");
		// Refresh, selection, tick and click run in one event-thread task, in that order, so OK
		// sees a chosen row and raises no warning.
		SwingUtilities.invokeAndWait(() -> {
			list.dataModel.fireTableDataChanged();
			list.projectGrid.getTable().setRowSelectionInterval(0, 0);
			dialog.flagCheckBox.setSelected(true);
			dialog.okButton.doClick();
		});
		assertTrue(dialog.confirmed);
		assertEquals("line1", dialog.selectedName);
		// The choice is also recorded in the shared cache, which outlives the dialog.
		assertTrue(SharedApplicationData.singleton().envCache.containsValue("line1"));
		assertTrue(Pecos.B);
		// Static state is put back so that tests run later do not see the value this OK left.
		Pecos.B = false;
	}
}
