package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Windows.Refraction.RefractionPanelTest.await;
import static com.BrasaLin.Windows.Refraction.RefractionPanelTest.button;
import static com.BrasaLin.Windows.Refraction.RefractionPanelTest.showing;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Refraction.CallTrace;
import com.BrasaLin.Windows.Refraction.Import.SegyImportWidget;
import com.BrasaLin.Windows.Segy.SegyViewerTest;
import com.BrasaLin.Windows.Shared.ListSelectionWidget;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SegyMenu's SEG-Y import wizard: the files, the statics project and its settings, the filters, a new header
 * dictionary, the pre-scan, then SegyImporter2 in the action window with the wizard's settings and dictionary.
 */
class SegyImportWizardTest
{
	/* picks the file in the file chooser that shows */
	static void choose(File file) throws Exception
	{
		JDialog dialog = await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && SegyViewerTest.find(w, JFileChooser.class) != null)
					return (JDialog) w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = SegyViewerTest.find(dialog, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	void wizardRunsSegyImporter2WithItsSettings(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		List<String> files = List.of(SegyViewerTest.writeSegy(home.resolve("a.sgy"), 3).toString(),
			SegyViewerTest.writeSegy(home.resolve("b.sgy"), 2).toString());
		File dictionaryFile = home.resolve("headers." + Segy_Dictionary.FILE_EXTENSIONS).toFile();
		MainWindow window = SegyViewerTest.openWindow();
		try
		{
			SwingUtilities.invokeLater(() -> SegyViewerTest.toolsMenu(window).getItem(11).doClick());
			WizardDialog wizard = await(() -> showing(WizardDialog.class));

			// the files
			SwingUtilities.invokeAndWait(() -> SegyViewerTest.find(wizard, ListSelectionWidget.class).setItems(new ArrayList<>(files), true));
			SwingUtilities.invokeAndWait(() -> button(wizard, "Next >").doClick());
			// the statics project: a taken name keeps the wizard on the page, a new one moves on
			assertTrue(new File(SharedApplicationData.staticsProjectPath(), "taken").mkdirs());
			SegyImportSettingsPage settings = SegyViewerTest.find(wizard, SegyImportSettingsPage.class);
			for (String name : new String[] { "taken", "line1" })
			{
				SwingUtilities.invokeAndWait(() -> SegyViewerTest.find(SegyViewerTest.find(settings, CallTrace.class), JTextField.class).setText(name));
				SwingUtilities.invokeAndWait(() -> button(wizard, "Next >").doClick());
				assertEquals(name.equals("line1"), SegyViewerTest.find(wizard, SettingsPanel.class).isShowing());
			}
			assertEquals(files, settings.wizard.keywords);
			assertEquals("line1", settings.wizard.name);
			// the filters: one trace-header range, byte 9, values 100 to 200
			SettingsPanel filters = SegyViewerTest.find(wizard, SettingsPanel.class);
			SwingUtilities.invokeAndWait(() -> {
				filters.enableBox.doClick();
				filters.rowChecks[0].setSelected(true);
				filters.rowCombos[0].setSelectedIndex(1);
				filters.rowNumFields[0].setText("9");
				filters.rowMinFields[0].setText("100");
				filters.rowMaxFields[0].setText("200");
			});
			SwingUtilities.invokeAndWait(() -> button(wizard, "Next >").doClick());
			assertEquals(1, filters.config.headers.size());
			SegyImportParameters.HeaderField range = filters.config.headers.get(0);
			// the two value types are hidden strings, "" both (SettingsPanel.java:256-257): the second reads as the first
			assertEquals(List.of(0, 9, 100, 200), List.of(range.type, range.position, range.minValue, range.maxValue));

			// the header dictionary: a new one with the default entries, valid for pre-stack data; continue goes on
			SegyImportPanel dictionaryPage = SegyViewerTest.find(wizard, SegyImportPanel.class);
			assertTrue(dictionaryPage.isShowing());
			assertFalse(dictionaryPage.continueButton.isEnabled());
			// a dictionary file without the shot and receiver entries keeps the wizard on the page
			File partial = home.resolve("partial." + Segy_Dictionary.FILE_EXTENSIONS).toFile();
			java.nio.file.Files.writeString(partial.toPath(), "# no entries\n");
			SwingUtilities.invokeLater(() -> dictionaryPage.openButton.doClick());
			choose(partial);
			await(() -> partial.getPath().equals(dictionaryPage.parameters.dictionary.getFileName()) ? true : null);
			SwingUtilities.invokeAndWait(() -> button(wizard, "Next >").doClick());
			assertTrue(dictionaryPage.isShowing());
			SwingUtilities.invokeLater(() -> dictionaryPage.saveButton.doClick());
			choose(dictionaryFile);
			await(() -> dictionaryPage.continueButton.isEnabled() ? true : null);
			assertTrue(dictionaryFile.exists());
			SwingUtilities.invokeAndWait(() -> dictionaryPage.continueButton.doClick());

			// the pre-scan reads through the current import plugin: none is loaded, so it stops at its first call
			// (SegyImportWidget.java:331) and leaves its tables empty
			SegyImportWidget prescan = SegyViewerTest.find(wizard, SegyImportWidget.class);
			assertTrue(prescan.isShowing());
			SwingUtilities.invokeAndWait(() -> SegyViewerTest.find(prescan, javax.swing.JButton.class).doClick());
			assertEquals(0, SegyViewerTest.find(prescan, javax.swing.JTable.class).getRowCount());

			// finish: SegyImporter2 runs in the action window and fails where it reads the file list
			// (SegyImporter2.java:257): the wizard's settings share the one key "" of the hidden strings,
			// and the last one saved, a boolean, holds it
			SwingUtilities.invokeAndWait(() -> button(wizard, "Finish").doClick());
			assertFalse(wizard.isShowing());
			assertTrue(wizard.accepted);
			JOptionPane error = await(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
						return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				return null;
			});
			assertEquals(" failed", error.getMessage(), "title and error message are hidden strings");
			SwingUtilities.invokeAndWait(() -> {
				SwingUtilities.getWindowAncestor(error).dispose();
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof ActionWindow)
						w.dispose();
			});
			assertFalse(new File(SharedApplicationData.staticsProjectPath(), "line1").exists(), "no project is made");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}
}
