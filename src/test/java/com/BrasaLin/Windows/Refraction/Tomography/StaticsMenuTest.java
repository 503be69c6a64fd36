/*
 * Opens a StaticsProject on a temporary home for each test, clicks StaticsMenu and TomographyMenu
 * items on its main window by index, and checks the windows they open. The project field is shared
 * with the AfterEach hook, which closes it, so each test assigns it first. The first test copies
 * stations in the statics and elevation windows. The second saves settings and cuts a model
 * section. The third checks that applied statics are written to a file beside the model and read
 * back.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.BrasaLin.Windows.Refraction.Database.DatabaseMenuTest;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.StaticsProject;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.ElevationStatics;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** StaticsMenu and TomographyMenu on the main window: the statics windows and the tomography model and settings windows. */
class StaticsMenuTest
{
	StaticsProject project;

	@AfterEach
	void close() throws Exception
	{
		project.close();
	}

	@Test
	void tomographyAndElevationStaticsTakeTheStationsUpToTheHiddenHeaderNames(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		// The item indexes used below depend on this order of eight: 1 opens the statics frame, 3
		// the settings, 0 the model window.
		assertEquals(8, DatabaseMenuTest.menuOf(project.window.getJMenuBar(), StaticsMenu.class).getItemCount());
		project.click(StaticsMenu.class, 1, false);
		StaticsFrame frame = StaticsProject.find(project.window.getContentPane(), StaticsFrame.class);
		SwingUtilities.invokeAndWait(() -> StaticsProject.button(frame, "Shots").doClick());
		// The ensemble is read through the project's field helper, since the frame offers no
		// getter for it.
		Ensemble stations = (Ensemble) StaticsProject.field(frame, "ensemble");
		// one station trace per trace-table row, standing for its shot; the copy stops where it looks up the
		// statics header by its hidden name (StaticsFrame.java:44), so no value is written and the model keeps its statics
		assertEquals(4, stations.traceCount());
		assertEquals(2, stations.trace(3).A);
		// The error text is also the failure message, so a failing run prints what was reported.
		assertTrue(project.errors.toString().contains("StaticsFrame.applyShotCorrections"), project.errors.toString());
		assertEquals(0, frame.changeLog().getCount());
		assertNotNull(project.context.getTomography());

		project.click(TomographyMenu.class, 1, false);
		ElevationStatics elevations = StaticsProject.find(project.window.getContentPane(), ElevationStatics.class);
		SwingUtilities.invokeAndWait(() -> StaticsProject.button(elevations, "Receivers").doClick());
		assertEquals(8, ((Ensemble) StaticsProject.field(elevations, "ensemble")).trace(3).A);
		// the VNS copy stops likewise on its hidden receiver elevation header (ElevationStatics.java:116)
		assertTrue(project.errors.toString().contains("ElevationStatics.applyReceiverCorrections"), project.errors.toString());
	}

	@Test
	void settingsModelAndSectionWindows(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		project.click(StaticsMenu.class, 3, false);
		TomographySettings settings = StaticsProject.find(project.window.getContentPane(), TomographySettings.class);
		SwingUtilities.invokeAndWait(() -> {
			settings.spacingField.setText("12.5");
			// Levels 0 lies below its range; the saved value reads back as 1, so saving brings the
			// value into bounds instead of refusing the form.
			settings.levelsField.setText("0");
			settings.saveButton.doClick();
		});
		// Both reads pass 0 as the default, so a stored 0 could not be told from a missing value;
		// the expected 12.5 and 1 rule that out.
		assertEquals(12.5, TomographySettings.settings().double_get(TomographySettings.SPACING, 0));
		assertEquals(1, TomographySettings.settings().int_get(TomographySettings.LEVELS, 0), "kept within its bounds");

		// The names are sorted before comparing, so the order getNames returns them in does not
		// matter.
		assertArrayEquals(new String[] { "NearSurface.model", "Tomography.model" }, java.util.Arrays.stream(ModelListener.getNames()).sorted().toArray());
		project.click(StaticsMenu.class, 0, false);
		ModelListener model = StaticsProject.find(project.window.getContentPane(), ModelListener.class);
		assertTrue(model.sizeLabel.getText().startsWith("200 by 10 m, 60 m deep"), model.sizeLabel.getText());
		SwingUtilities.invokeAndWait(() -> {
			model.x1Field.setText("0");
			model.x2Field.setText("100");
			// The section runs from x 0 to x 100.
			model.sectionButton.doClick();
		});
		// 11 columns 10 m apart under the line, one row per layer of cells
		assertEquals(500f, model.section.getValue(10, 1));
		assertEquals(2000f, model.section.getValue(0, 2));
	}

	@Test
	void appliedStaticsAreKeptBesideTheModel(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		// The statics file takes the model's name plus .statics and is written before the model is
		// built. It has one S line keyed 1 with 4.5 and one R line keyed 7 with -2.
		java.nio.file.Files.writeString(project.folder.toPath().resolve("Tomography.model.statics"), "S 1 4.5 0\nR 7 -2 0\n");
		TomographyModel model = new TomographyModel(project.folder.toPath().resolve("Tomography.model").toString());
		// Shot statics are keyed by the number on the S line.
		assertEquals(4.5, model.shotStatics.get(1).value);
		model.applyShot();
		// A second model built from the same path reads the file again, so the applied state seen
		// below must have been written to disk by applyShot, not only held in memory.
		TomographyModel again = new TomographyModel(project.folder.toPath().resolve("Tomography.model").toString());
		assertTrue(again.shotStatics.get(1).applied);
		// applyShot marks only shot statics; the receiver entry stays unapplied.
		assertFalse(again.receiverStatics.get(7).applied);
	}
}
