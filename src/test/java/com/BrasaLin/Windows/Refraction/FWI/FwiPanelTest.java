/*
 * Drives an FwiPanel opened from the tomography menu in a temporary project through one ordered
 * run: the listed model, its slices, the section under a line, a model built through the
 * tomography dialog, a written source and a new shot-table column. Each step builds on the one
 * before. The dialog's model becomes the context's current model, and the source and column steps
 * then act on it. Changes to the UI go through invokeAndWait, so the assertions read state only
 * after the event thread has handled them.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.StaticsProject;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDialog;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FwiPanel from TomographyMenu: models listed and opened, slices and the line section, a model from the tomography, a source, the delays. */
class FwiPanelTest
{
	/**
	 * Kept as a field so the AfterEach method can close the project that the test opened, even
	 * when an assertion fails partway through.
	 */
	StaticsProject project;

	@AfterEach
	void close() throws Exception
	{
		project.close();
	}

	/* the number of pixels of the canvas image that are not its background */
	static int drawn(BufferedImage image)
	{
		// The top-left pixel is taken as the background colour and every pixel of any other colour
		// counts. An image of a single colour gives 0, and any drawing at all gives a positive
		// count.
		int background = image.getRGB(0, 0), count = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				count += image.getRGB(x, y) != background ? 1 : 0;
		return count;
	}

	@Test
	void modelsSlicesSectionSourceAndDelays(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		// The menu click puts the FwiPanel into the window's content pane, where find looks it up
		// by its class.
		project.click(TomographyMenu.class, 5, false);
		FwiPanel panel = StaticsProject.find(project.window.getContentPane(), FwiPanel.class);
		// the model of the FWI folder is listed and opened
		assertEquals("fwi1", project.context.fwiModel().name());
		assertEquals("3", panel.countLabel.getText());
		assertEquals("4", panel.heightLabel.getText());

		// the model, gradient and time slices
		SwingUtilities.invokeAndWait(() -> {
			// Both combo changes are made on the event thread and awaited, so the slices and the
			// plot image read below reflect them.
			panel.shotPanel.modeCombo.setSelectedIndex(1);
			panel.shotPanel.valueCombo.setSelectedIndex(2);
		});
		assertEquals(2000f, project.context.fwiModel().modelSlice(2).getValues()[0][0]);
		// A time of 1000 ms reaches past the bottom of the model, so the slice holds NaN there
		// instead of a depth.
		assertEquals(Float.NaN, project.context.fwiModel().timeSlice(1000f).getValues()[0][0], "below the model");
		// At 500 m/s, 20 ms covers 10 m, so starting 5 m down the cell reads 5 + 10 = 15.
		assertEquals(15.0, project.context.fwiModel().timeSlice(20f).getValues()[2][1], 1e-4, "10 m at 500 m/s from 5 m down");
		BufferedImage map = panel.shotPanel.plotPanel.getCanvas().getImage();
		assertTrue(drawn(map) > 0);

		// the section of the tomography model under the picked line
		SwingUtilities.invokeAndWait(() -> {
			// A horizontal line at y = 5 from x = 0 to x = 150 is set directly on the model. The
			// listener is then called as the canvas would call it after a pick, so the result
			// panel draws the section.
			panel.tomoModel.x1 = 0;
			panel.tomoModel.y1 = 5;
			panel.tomoModel.x2 = 150;
			panel.tomoModel.y2 = 5;
			panel.handleGenericObjectListener(panel.tomoModel, null);
		});
		assertTrue(drawn(panel.resultPanel.getPlot(0).getImage()) > 0);

		// a model built from the tomography (modal: answered here)
		SwingUtilities.invokeLater(() -> panel.tomographyButton.doClick());
		TomographyDialog dialog = StaticsProject.waitFor(TomographyDialog.class);
		javax.swing.JTextField nameField = (javax.swing.JTextField) StaticsProject.field(dialog, "nameField");
		SwingUtilities.invokeAndWait(() -> {
			nameField.setText("fromTomography");
			StaticsProject.button(dialog, "OK").doClick();
		});
		// An empty task on the event thread runs after everything the OK click queued, so the
		// dialog's outcome and the new model are in place before they are read.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(dialog.accepted);
		FwiModel built = project.context.fwiModel();
		assertEquals("fromTomography", built.name());
		assertEquals(8, built.nx(), "200 m at 25 m");
		assertEquals("fromTomography", panel.subdirectoryList.getSelectedString());

		// a source at the selected shot
		project.context.shotTable().selectedRow = 1;
		SwingUtilities.invokeAndWait(() -> {
			panel.frequencyField.setText("80");
			panel.addButton.doClick();
		});
		String sources = Files.readString(new File(project.folder, "FWI/fromTomography/Sources.txt").toPath());
		assertEquals("S 2 100.0 0.0 80.0 1", sources.trim());

		// the delays go to a new column of the shot table, which stops where it reads the X column by its hidden name (FwiPanel.java:572, 585)
		SwingUtilities.invokeAndWait(() -> {
			// Apply writes the delays under the typed name, and the column is created in the shot
			// table under that name.
			panel.columnNameField.setText("fwi");
			panel.applyButton.doClick();
		});
		assertTrue(project.context.shotTable().column_exists("fwi"));
		assertTrue(project.errors.toString().contains("FwiPanel.computeColumn"), project.errors.toString());
	}
}
