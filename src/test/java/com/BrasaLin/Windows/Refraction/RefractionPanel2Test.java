/*
 * Opens a StaticsProject test fixture, clicks a TomographyMenu item through it and finds the
 * RefractionPanel2 that item shows. The test then sets the panel's input fields and calls its
 * handlers on the event thread as its mouse and button listeners would, step by step: gather,
 * model line, build, compute, reset. Each step is checked through the panel's state, through the
 * errors the fixture collects, or through the radio buttons; close in AfterEach closes the project
 * even when a check fails.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.StaticsProject;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu;

import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refraction-model explorer from TomographyMenu: a 3D-bin gather, the model edited, a column built, the cells computed and reset. */
class RefractionPanel2Test
{
	StaticsProject project;

	@AfterEach
	void close() throws Exception
	{
		project.close();
	}

	@Test
	void gatherEditBuildAndCompute(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		project.click(TomographyMenu.class, 6, false);
		RefractionPanel2 panel = StaticsProject.find(project.window.getContentPane(), RefractionPanel2.class);

		// a click in trace mode gathers the 3D bins around the place; the bin sizes on offer have hidden labels, which are
		// all equal, so the combo tells the first (RefractionPanel2.java:519-532): the one bin (25 m) of the trace of midpoint (0, 25)
		SwingUtilities.invokeAndWait(() -> {
			panel.traceRadio.setSelected(true);
			panel.clickEvents.worldX = 0;
			panel.clickEvents.worldY = 25;
			panel.handleMapClick();
		});
		assertEquals(1, panel.ensemble.traceCount());
		// Receiver 7 in the one gathered trace's header tells which trace the bin picked up.
		assertEquals(7, panel.ensemble.trace(0).header().getInt(panel.ensemble.dictionary().getEntryIndex("Trace", "Receiver")));
		assertNotNull(panel.model.selection);

		// a line drawn over the traces: 20 m in 40 ms, then 40 m in 20 ms, is the model of the place
		SwingUtilities.invokeAndWait(() -> {
			// The handler is called twice, first with dragging set and a single point, then with
			// dragging cleared and the full three-point line, as the listener calls it during and
			// after a drag.
			panel.modelInputs.count = 1;
			panel.modelInputs.xs[0] = 0;
			panel.modelInputs.ys[0] = 0;
			panel.modelInputs.lastX = 20;
			panel.modelInputs.lastY = 40;
			panel.modelInputs.dragging = true;
			panel.handleGenericObjectListener(panel.modelInputs, null);
			panel.modelInputs.dragging = false;
			panel.modelInputs.pointCount = 3;
			panel.modelInputs.positions = new double[] { 0, 20, 60 };
			panel.modelInputs.values = new double[] { 0, 40, 60 };
			panel.handleGenericObjectListener(panel.modelInputs, null);
		});
		// Slopes of the line give the velocities: 20 / 0.040 s = 500, and (60 - 20) / (0.060 -
		// 0.040) s = 2000.
		assertEquals(500.0, panel.model.selection.result.velocities[0], 1e-9);
		assertEquals(2000.0, panel.model.selection.result.velocities[1], 1e-9);
		assertEquals(1, panel.model.count(true));

		// build: asked first; the scan of the trace table stops on its hidden station column names
		SwingUtilities.invokeLater(() -> panel.buildButton.doClick());
		JOptionPane ask = StaticsProject.waitFor(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> ask.setValue(JOptionPane.YES_OPTION));
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(project.errors.toString().contains("TraceTableScanner"), project.errors.toString());

		// compute: cells one wavelength (5000 m/s at 300 Hz) apart over the station ranges, which are read by hidden
		// column names (GatherPaintable.buildGrid), so there are none and the place list stays as it was
		SwingUtilities.invokeAndWait(() -> panel.computeButton.doClick());
		assertTrue(project.errors.toString().contains("GatherPaintable.buildGrid"), project.errors.toString());
		assertFalse(panel.getModelPaintable().hasCells());

		// reset goes back to the map mode
		SwingUtilities.invokeAndWait(() -> panel.resetButton.doClick());
		assertTrue(panel.mapRadio.isSelected());
	}
}
