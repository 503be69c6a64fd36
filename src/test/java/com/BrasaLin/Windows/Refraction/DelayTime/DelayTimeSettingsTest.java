/*
 * Walks the two wizards behind the delay-time settings panel and checks what they store. The table
 * wizard's pages fill tableSettings, with a name clash confirmed and an overridden refractor
 * datum. The settings wizard, run with its defaults, fills settings and the result label. The
 * table wizard is finished first, and the second wizard is told apart from it by identity.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeParametersPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.ProjectNamePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The delay-time settings wizards from the delay-time menu: their pages fill the two settings objects. */
class DelayTimeSettingsTest
{
	/**
	 * Null until the test builds the window, so close only runs when there is one.
	 */
	DelayTimeUi ui;

	@AfterEach
	void close() throws Exception
	{
		if (ui != null)
			ui.close();
	}

	/**
	 * Finds the first button with this exact label and clicks it on the event thread, waiting for
	 * the click to finish.
	 */
	static void press(WizardDialog wizard, String label) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> DelayTimeUi.find(wizard.getContentPane(), JButton.class, b -> label.equals(b.getText())).doClick());
	}

	@Test
	void pagesFillTheSettingsAndATakenNameAsksFirst(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "settings");
		// An existing directory named like the table makes the name count as taken.
		assertTrue(new File(context.projectPath(), "oldtable").mkdir());
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.settingsItem, false);
		DelayTimeSettings panel = DelayTimeUi.find(ui.window.getContentPane(), DelayTimeSettings.class, p -> true);

		DelayTimeUi.click(panel.tableButton, true);
		WizardDialog table = DelayTimeUi.waitFor(WizardDialog.class, d -> true);
		ProjectNamePage namePage = DelayTimeUi.find(table.getContentPane(), ProjectNamePage.class, p -> true);
		SwingUtilities.invokeAndWait(() -> DelayTimeUi.find(namePage, JTextField.class, f -> true).setText("oldtable"));
		press(table, "Next >");
		// The first Next stays on the name page and reveals an overwrite checkbox.
		assertTrue(namePage.isShowing(), "a table of that name exists: the page asks before it is overwritten");
		// Ticking the visible checkbox confirms the overwrite, so the next press moves on.
		SwingUtilities.invokeAndWait(() -> DelayTimeUi.find(namePage, JCheckBox.class, c -> c.isVisible()).doClick());
		press(table, "Next >");
		press(table, "Next >");
		// the datum is a refractor surface: the page offers the model's layers, and an override offset below zero is kept
		DelayTimeParametersPage datumPage = DelayTimeUi.find(table.getContentPane(), DelayTimeParametersPage.class, p -> true);
		// The type combo is told apart by its five delay types.
		JComboBox<?> typeCombo = DelayTimeUi.find(datumPage, JComboBox.class, c -> c.getItemCount() == 5);
		SwingUtilities.invokeAndWait(() -> typeCombo.setSelectedItem(DelayTimeSettings2.DelayType.RefractorSurface.Description));
		// Choosing RefractorSurface shows a second combo, and its two items match the project's
		// two layers.
		JComboBox<?> layerCombo = DelayTimeUi.find(datumPage, JComboBox.class, c -> c != typeCombo && c.isShowing());
		assertNotNull(layerCombo, "the refractor layer can be chosen");
		assertEquals(2, layerCombo.getItemCount());
		SwingUtilities.invokeAndWait(() -> DelayTimeUi.find(datumPage, JCheckBox.class, JCheckBox::isShowing).doClick());
		List<JTextField> overrideFields = new ArrayList<>();
		// The predicate is always false, so every showing field is collected, and index 1 is the
		// override offset.
		DelayTimeUi.find(datumPage, JTextField.class, f -> f.isShowing() && !overrideFields.add(f));
		SwingUtilities.invokeAndWait(() -> overrideFields.get(1).setText("-5"));
		// no database column to offer, as for tables that share none: the other settings are still kept
		SwingUtilities.invokeAndWait(() -> DelayTimeUi.find(datumPage, JComboBox.class, c -> c != typeCombo && c != layerCombo).removeAllItems());
		press(table, "Finish");
		DelayTimeUi.settle();
		assertTrue(table.accepted);
		assertEquals("oldtable", panel.tableSettings.tableName);
		assertEquals(DelayTimeSettings2.Mode.Normal, panel.tableSettings.mode);
		assertEquals(DelayTimeSettings2.DelayType.RefractorSurface, panel.tableSettings.delayType);
		assertTrue(panel.tableSettings.useOverride);
		assertEquals(-5.0, panel.tableSettings.overrideOffset);
		assertEquals(2, panel.tableSettings.layerCount);

		DelayTimeUi.click(panel.settingsButton, true);
		// Matched by identity against the table wizard, which may still be among the windows.
		WizardDialog settings = DelayTimeUi.waitFor(WizardDialog.class, d -> d != table);
		press(settings, "Next >");
		press(settings, "Finish");
		DelayTimeUi.settle();
		assertTrue(panel.settings.valid, "accepted, and the delay-time processor takes the settings");
		assertTrue(panel.settings.weatheringAvailable, "the stations have weathering velocities");
		// The label text is passed as the message so a failure shows what the label held.
		assertTrue(panel.resultLabel.getText().startsWith(panel.settings.firstPageName), panel.resultLabel.getText());
	}
}
