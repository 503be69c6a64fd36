/*
 * Drives the Hybrid GLI split panel of the main window over a GLI test project that has an extra,
 * empty project folder named east. Saving a new project asks for a name and a velocity in a
 * MultiFieldDialog, and its run goes on in the background, so the test polls for the layer file it
 * writes. The test checks that the layer's shot and receiver delays add up to each pick's delay,
 * switches projects through the list, runs again after deleting the layer, and applies the layer
 * to the map. The window is disposed in finally.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.BrasaLin.Windows.Refraction.Database.DatabaseMenuTest;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Refraction.HybridGLI.HybridGLI;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.MultiFieldDialog;
import com.SoldeBex.Data.Table_Abstract;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Hybrid GLI window from the main window's HybridGliMenu: a new project
 * (name and velocity asked in a MultiFieldDialog) is made and run, a project
 * is chosen from the list, run again, and a layer's grid shows on the map.
 */
class HybridGliWindowTest
{
	/* waits until the run of the action window has written the project's layer */
	static void awaitLayer(File layer) throws Exception
	{
		// Polls up to 600 times at 100 ms, about a minute, and then pauses another 300 ms after
		// the file appears before the caller reads it.
		for (int i = 0; i < 600 && !layer.isFile(); i++)
			Thread.sleep(100);
		assertTrue(layer.isFile(), "the run writes " + layer);
		Thread.sleep(300);
	}

	/* the station delay times (ms) of a layer table by kind (0 shot, 1 receiver) and station */
	static HashMap<Integer, Double> delays(Table_Abstract table, int kind) throws Exception
	{
		// The column indexes are looked up by name for each row. Rows of the other kind are
		// skipped, and a repeated station keeps the last delay read.
		HashMap<Integer, Double> delays = new HashMap<>();
		for (int row = 0; row < table.row_count(); row++)
			if (table.getInt(row, table.column_indexOfColumn(HybridGLI.KIND)) == kind)
				delays.put(table.getInt(row, table.column_indexOfColumn(HybridGLI.STATION)), table.getDouble(row, table.column_indexOfColumn(HybridGLI.DELAY)));
		return delays;
	}

	@Test
	void makesChoosesAndRunsAProjectAndShowsALayer(@TempDir Path home) throws Exception
	{
		RefractionContext context = GliTestProject.open(home, "hybrid");
		File east = new File(context.getOutputFolder(), "east");
		// east is made empty so that the project list has a second entry with no layers.
		assertTrue(east.mkdir());

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		try
		{
			JMenu menu = DatabaseMenuTest.menuOf(window.getJMenuBar(), HybridGliMenu.class);
			SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
			HybridGliSplitPanel panel = GliTestProject.find(window.getContentPane(), HybridGliSplitPanel.class);
			assertNotNull(panel, "the menu item shows the Hybrid GLI window");

			// a new project: name and refractor velocity, then its run in the action window
			SwingUtilities.invokeLater(() -> panel.saveButton.doClick());
			MultiFieldDialog fields = GliTestProject.shownWindow(MultiFieldDialog.class);
			fields.setValue(0, "we st");
			fields.setValue(1, "2500");
			SwingUtilities.invokeAndWait(fields::dispose);
			File layer = new File(context.getOutputFolder(), "west" + File.separator + "Layer 1" + HybridGLI.LAYER_SUFFIX);
			awaitLayer(layer);
			HybridGLI project = context.getHybridGli();
			assertEquals("west", project.getProjectName(), "spaces leave the name");
			assertEquals(2500.0, project.getVelocity());
			// one refractor over all offsets: the delay times give back every pick's delay part
			Table_Abstract table = project.getLayerTable("Layer 1");
			// Shots 1 to 2 and receivers 1 to 9 are checked. Each pair's sum must equal
			// SHOT_DELAY[s] + RECEIVER_DELAY × r to within 1e-3 ms.
			HashMap<Integer, Double> shots = delays(table, 0), receivers = delays(table, 1);
			for (int s = 1; s <= 2; s++)
				for (int r = 1; r <= 9; r++)
					assertEquals(GliTestProject.SHOT_DELAY[s] + GliTestProject.RECEIVER_DELAY * r, shots.get(s) + receivers.get(r), 1e-3);

			// choose a project from the list: the other one has no layers, the new one keeps its velocity
			SwingUtilities.invokeAndWait(() -> panel.refreshButton.doClick());
			assertEquals(2, panel.projectList.getItemCount());
			// Selecting an entry in the list switches the context's HybridGLI project, as
			// getProjectName shows. An empty folder gives no layers.
			SwingUtilities.invokeAndWait(() -> panel.projectList.setSelectedItem("east"));
			assertEquals("east", project.getProjectName());
			assertEquals(0, panel.layerList.getItemCount());
			SwingUtilities.invokeAndWait(() -> panel.projectList.setSelectedItem("west"));
			assertEquals(2500.0, project.getVelocity());
			assertEquals(1, panel.layerList.getItemCount());

			// run it again
			assertTrue(layer.delete());
			SwingUtilities.invokeAndWait(() -> panel.runButton.doClick());
			awaitLayer(layer);

			// the layer's grid on the map: the delay times interpolated over the survey grid
			SwingUtilities.invokeAndWait(() -> {
				// Refresh lists the project's layers, the selection picks Layer 1, and apply draws
				// its grid on the map.
				panel.layerRefreshButton.doClick();
				panel.layerList.setSelectedItem("Layer 1");
				panel.applyButton.doClick();
			});
			BufferedImage map = panel.mapPanel.getCanvas().getImage();
			HashSet<Integer> colours = new HashSet<>();
			// Sampling every second pixel in both directions is enough to count distinct colours.
			// More than three means a colour scale and not just a background and a few lines.
			for (int x = 0; x < map.getWidth(); x += 2)
				for (int y = 0; y < map.getHeight(); y += 2)
					colours.add(map.getRGB(x, y));
			assertTrue(colours.size() > 3, "the map shows the layer's grid in colours");
			SurveyGrid grid = project.getGrid("Layer 1");
			// Receiver 5 sits at x = 100, y = 0, which is its bin's centre, so the interpolated
			// grid gives back its delay there.
			assertEquals(receivers.get(5), grid.valueAt(100.0, 0.0), 1e-3, "receiver 5 sits at its bin's centre");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}
}
