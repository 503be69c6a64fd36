/*
 * Opens a delay-time project named target under a temporary home and makes a second project,
 * source, with a saved model in its dataset1 folder. It then clicks the delay-time menu item and
 * waits for the DelayTimeDialog2 it opens. The caught errors and the dialog's combos show how far
 * the import got. The DelayTimeUi is closed after each test if it was made.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The delay-time model import from another project (DelayTimeDialog2) from the delay-time menu, with another
 * project and its data set beside the open one, up to the hidden strings that stop it.
 */
class DelayTimeDialog2Test
{
	DelayTimeUi ui;

	@AfterEach
	void close() throws Exception
	{
		// ui stays null when the test stops before it is made, and close is skipped then.
		if (ui != null)
			ui.close();
	}

	@Test
	void importListsNoProjectsBehindTheHiddenSettingsFile(@TempDir Path home) throws Exception
	{
		DelayProject.open(home, "target");
		File other = new File(SharedApplicationData.staticsProjectPath(), "source");
		assertTrue(new File(other, "dataset1").mkdirs());
		DelayProject.saveModel(new File(other, "dataset1"));
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.dialogItem, false);
		// The predicate accepts any such dialog, so the first one found is taken.
		DelayTimeDialog2 dialog = DelayTimeUi.waitFor(DelayTimeDialog2.class, d -> true);

		// the constructor stops at DelayTimeDialog2.java:213 (layout constraint labels[36] is ""): nothing is laid
		// out and the dialog is not modal; the project list takes only projects with a settings file whose name
		// (labels[23], line 295) is hidden, so no project is offered, and neither copy nor interpolation can run
		assertTrue(ui.errors().contains("cannot add to layout: unknown constraint"), ui.errors());
		assertFalse(dialog.isModal());
		assertEquals(0, dialog.projectCombo.getItemCount(), "the project source is not offered");
		assertEquals(0, dialog.dataSetCombo.getItemCount());
	}
}
