/*
 * Builds a statics project named line1 under a temporary home, with a trace table of two traces,
 * opens it in RefractionContext, then uses the tools menu item at index 13 to append one generated
 * SEG-Y file. The test walks the wizard from the file list straight to the header dictionary page
 * and saves a new dictionary through the file chooser. It expects the wizard to close accepted,
 * then waits for the error pane raised from the action window and closes it along with the action
 * window. It disposes the main window in finally, then checks both the open context and a fresh
 * read of the table still count two rows.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Refraction.RefractionPanelTest;
import com.BrasaLin.Windows.Segy.SegyViewerTest;
import com.BrasaLin.Windows.Shared.ListSelectionWidget;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SegyMenu's append item: the wizard without the new-project pages (the files, then the header dictionary), then
 * SegyImporter in the action window on the open project. It stops where it reads the dictionary's file name: that
 * setting's key is a hidden string, "", which the wizard's last setting (a boolean) holds (SegyImporter.java:501-505).
 */
class SegyAppendWizardTest
{
	@Test
	void appendRunsSegyImporterOnTheOpenProject(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		// The project folder goes under the statics project path, which follows the home path set
		// just above; the TraceTable subfolder must exist before the table is written into it.
		File project = new File(SharedApplicationData.staticsProjectPath(), "line1");
		assertTrue(new File(project, "TraceTable").mkdirs());
		// Two traces carrying only a Shot header, 101 and 102, give the table a known row count of
		// two to compare against after the append.
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		for (int s : new int[] { 101, 102 })
			traces.addTrace().header().putInt(shot, s);
		// The table is created, filled and finished before openProject, so the context opens a
		// complete table.
		TraceTable_Huge table = new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("line1");

		// The SEG-Y file is written with 3 traces, so had any been appended the final row count
		// would no longer be 2.
		List<String> files = List.of(SegyViewerTest.writeSegy(home.resolve("c.sgy"), 3).toString());
		File dictionaryFile = home.resolve("append." + Segy_Dictionary.FILE_EXTENSIONS).toFile();
		MainWindow window = SegyViewerTest.openWindow();
		try
		{
			// invokeLater leaves the test thread free while the menu action opens the wizard;
			// await then polls until a WizardDialog is showing.
			SwingUtilities.invokeLater(() -> SegyViewerTest.toolsMenu(window).getItem(13).doClick());
			WizardDialog wizard = RefractionPanelTest.await(() -> RefractionPanelTest.showing(WizardDialog.class));

			// the files, then straight to the header dictionary: a new one, whose continue ends the wizard
			SwingUtilities.invokeAndWait(() -> SegyViewerTest.find(wizard, ListSelectionWidget.class).setItems(new ArrayList<>(files), true));
			SwingUtilities.invokeAndWait(() -> RefractionPanelTest.button(wizard, "Next >").doClick());
			SegyImportPanel dictionaryPage = SegyViewerTest.find(wizard, SegyImportPanel.class);
			assertTrue(dictionaryPage.isShowing());
			assertNull(SegyViewerTest.find(wizard, SegyImportSettingsPage.class), "no project settings when appending");
			// The save button opens a file chooser, so it is clicked with invokeLater and choose
			// approves the dictionary file from the test thread.
			SwingUtilities.invokeLater(() -> dictionaryPage.saveButton.doClick());
			SegyImportWizardTest.choose(dictionaryFile);
			// await retries until its lambda returns non-null; mapping a disabled continue button
			// to null makes it wait until saving the dictionary has enabled it.
			RefractionPanelTest.await(() -> dictionaryPage.continueButton.isEnabled() ? true : null);
			SwingUtilities.invokeAndWait(() -> dictionaryPage.continueButton.doClick());
			assertTrue(wizard.accepted);
			assertFalse(wizard.isShowing());

			// SegyImporter runs in the action window and fails before it reads a file: title and message are hidden strings
			JOptionPane error = RefractionPanelTest.await(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
						return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				return null;
			});
			assertEquals(" failed", error.getMessage());
			// Closes the error pane and then every JDialog holding an ActionWindow, so no window
			// from this run stays open; the count check guards getComponent(0) on dialogs with
			// empty content panes.
			SwingUtilities.invokeAndWait(() -> {
				SwingUtilities.getWindowAncestor(error).dispose();
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof ActionWindow)
						w.dispose();
			});
		}
		finally
		{
			// In finally, so the main window is disposed even when an assertion above throws.
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		// nothing was appended: the project keeps its two traces
		assertEquals(2, context.getTraceTableWrapper().traceTable().rowCount());
		// Reading the table again from disk checks the stored data, not only the table the context
		// holds.
		assertEquals(2, new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace").rowCount());
	}
}
