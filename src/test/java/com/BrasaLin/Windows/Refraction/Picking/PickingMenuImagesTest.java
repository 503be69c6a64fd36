package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The picking settings window's trace selection and grouping for picking and its shot image export, on a throwaway project.
 */
class PickingMenuImagesTest extends PickingMenuSupport
{
	SettingsWindow settings() throws Exception
	{
		click(menu.settingsItem, false);
		SettingsWindow settings = find(window, SettingsWindow.class);
		assertNotNull(settings);
		return settings;
	}

	@Test
	void selectsAndGroupsTheTracesByHeader(@TempDir Path home) throws Exception
	{
		open(home, "selection");
		SettingsWindow settings = settings();
		PickingWidget2 selection = settings.selectionWidget;
		Ensemble gather = new Ensemble();
		context.ensemble_Shot(gather, 1, false);
		int offset = gather.dictionary().getEntryIndex("Trace", "Offset");

		SwingUtilities.invokeAndWait(() -> selection.applyDictionary(gather.dictionary()));
		assertEquals(3, selection.countSelectedTraces(gather), "all traces");
		SwingUtilities.invokeAndWait(() -> {
			selection.keySelector.setKey("Trace", "Offset");
			selection.minField.setText("150");
			selection.maxField.setText("300");
			selection.rangeRadio.doClick();
		});
		assertEquals(2, selection.countSelectedTraces(gather), "offsets 200 and 300");
		selection.applySelection(gather);
		for (int t = 0; t < 3; t++)
			assertEquals(gather.trace(t).header().getFloat(offset) >= 150, gather.trace(t).paintInfo.selected);

		// by shot index (its header entry under hidden names, "" both): counting leaves the selection as it is
		int index = gather.dictionary().addEntry("", "", com.SoldeBex.Data.DataType.Int);
		for (int t = 0; t < 3; t++)
			gather.trace(t).header().putInt(index, 1);
		SwingUtilities.invokeAndWait(selection.indexRadio::doClick);
		selection.applySelection(gather);
		assertEquals(3, selection.countSelectedTraces(gather));
		for (int t = 0; t < 3; t++)
			assertTrue(gather.trace(t).paintInfo.selected);

		// grouping by a header takes the groups of the header chosen
		GroupingPickWidget grouping = settings.groupingWidget;
		SwingUtilities.invokeAndWait(() -> {
			grouping.setEnsemble(gather);
			grouping.headerPicker.setKey("Trace", "Offset");
		});
		assertEquals(3, grouping.getGroupManager().groups.size(), "three offsets");
	}

	@Test
	void imageExportDeletesTheProjectFolder(@TempDir Path home) throws Exception
	{
		open(home, "images");
		SettingsWindow settings = settings();
		ShotImageExportWidget images = settings.imageWidget;
		assertFalse(images.runButton.isEnabled(), "the traces are grouped by a header");
		SwingUtilities.invokeAndWait(settings.groupingWidget.noGroupingRadio::doClick);
		assertTrue(images.runButton.isEnabled(), "shot plane, no grouping");

		File project = new File(context.projectPath());
		assertTrue(new File(project, "Shots.table").exists());
		SwingUtilities.invokeAndWait(images.runButton::doClick);
		// the images folder and the default sub-folder are hidden names (""), so the folder that
		// ShotImageExportWidget.java:139 deletes before writing is the project folder itself
		assertTrue(project.isDirectory());
		assertArrayEquals(new String[0], project.list(), "the project folder is emptied");
		// then the shot table's station column is looked up by a hidden name: the first shot stops the run
		assertTrue(errors.toString().contains("ShotImageExportWidget.exportShotImages(ShotImageExportWidget.java:180)"), errors.toString());
	}
}
