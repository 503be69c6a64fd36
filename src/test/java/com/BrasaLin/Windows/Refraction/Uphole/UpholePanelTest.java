/*
 * Opens a StaticsProject and the uphole window from StaticsMenu item 5, imports text files through
 * file choosers and the import wizard, and checks the shared UpholeModel after each step. The
 * choose helper queues the button click with invokeLater, so the test thread can find the modal
 * chooser. The helpers then use empty event tasks to wait out the work queued after it. The first
 * test runs shot import, receiver import, a velocity change, export, gridding, a line pick and a
 * hole pick in that order, each building on the model the last one left. The second test checks
 * the import page itself.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.StaticsProject;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.Refraction.Tomography.StaticsMenu;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The uphole survey window from StaticsMenu, and the uphole import page. */
class UpholePanelTest
{
	StaticsProject project;

	@AfterEach
	void close() throws Exception
	{
		// The null check lets the hook run when a test failed before its project was opened.
		if (project != null)
			project.close();
	}

	/* clicks the button and answers its file chooser with the file */
	static void choose(JButton button, File file) throws Exception
	{
		// Queued rather than waited for, because the click opens a modal chooser that holds the
		// event thread until answered.
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser chooser = StaticsProject.waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Waits up to five seconds for the chooser to close, then flushes the queue so the work
		// started by the approval has run before the model is read.
		for (int i = 0; i < 100 && chooser.isShowing(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/* ends the wizard that shows the page with its button of that label */
	static void endWizard(UpholeSelectionWidget page, String label) throws Exception
	{
		// The wizard's buttons sit in the page's window, so the search starts from the window
		// ancestor, not from the page.
		JButton button = button(SwingUtilities.getWindowAncestor(page), label);
		SwingUtilities.invokeAndWait(button::doClick);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Depth-first search returning the first button whose text equals the label, or null when
	 * there is none.
	 */
	static JButton button(Container container, String label)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof JButton && label.equals(((JButton) child).getText()))
				return (JButton) child;
			JButton found = child instanceof Container ? button((Container) child, label) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void importRebuildInterpolateAndExport(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		File shots = new File(home.toFile(), "shots.txt");
		// Space-separated with a header row: hole 1 has readings at depths 10 and 20, hole 2 one
		// reading at depth 20.
		Files.writeString(shots.toPath(), "hole x y depth time\n1 0 0 10 10\n1 0 0 20 15\n2 100 0 20 12\n");
		File receivers = new File(home.toFile(), "receivers.txt");
		Files.writeString(receivers.toPath(), "1,0,5\n2,100,0\n");
		File geometry = new File(home.toFile(), "geometry.csv");

		project.click(StaticsMenu.class, 5, false);
		UpholePanel panel = StaticsProject.find(project.window.getContentPane(), UpholePanel.class);
		UpholeModel model = project.context.getUpholeModel();

		// each hole's delay: its deepest vertical time less that depth at 20 units per ms
		choose(panel.importShotsButton, shots);
		endWizard(StaticsProject.waitFor(UpholeSelectionWidget.class), "Finish");
		assertEquals(2, model.layers.size());
		// Hole 1's deepest reading is 15 at depth 20, less 20 / 20 = 1, giving 14.
		assertEquals(15 - 20 / 20.0, model.layers.get(0).value, 1e-9);

		// the receiver 5 m from hole 1 turns its times vertical; the interpolation of the station times into
		// the holes stops where it looks up the stations' columns by their hidden names (UpholePanel.java:832-835)
		choose(panel.importReceiversButton, receivers);
		// At 5 m off the hole, the path to depth 20 is √(20² + 5²) = √425 ≈ 20.62 long. The
		// vertical time is 15 × 20 / 20.62 ≈ 14.55, and the delay is 14.55 − 1 ≈ 13.55.
		assertEquals(15 * 20 / Math.sqrt(425) - 1.0, model.layers.get(0).value, 1e-9);
		assertTrue(project.errors.toString().contains("UpholePanel.interpolateStations"), project.errors.toString());

		// a new velocity rebuilds the model
		SwingUtilities.invokeAndWait(() -> {
			panel.velocityField.setText("10");
			panel.velocityField.postActionEvent();
		});
		// With velocity 10, hole 2's delay is 12 − 20 / 10 = 10, the last value on its export line
		// below.
		assertEquals(12 - 2.0, model.layers.get(1).value, 1e-9);

		choose(panel.exportButton, geometry);
		List<String> lines = Files.readAllLines(geometry.toPath());
		assertEquals(3, lines.size());
		// The last of the three lines is hole 2's, at x 100, ending in the delay 10.0 set just
		// above.
		assertEquals("2,100.0,0.0,100.0,0.0,1,10.0", lines.get(2));

		// the interpolation tab: the values gridded between the holes; the profile tab: along a picked line
		SwingUtilities.invokeAndWait(() -> {
			panel.stepField.setText("25");
			panel.applyButton.doClick();
			panel.stationPickHandler.x1 = 0;
			panel.stationPickHandler.y1 = 0;
			panel.stationPickHandler.x2 = 100;
			panel.stationPickHandler.y2 = 0;
			// Grid step 25 fills the interpolation view. The pick handler's ends are set to (0, 0)
			// and (100, 0), along the holes' line, and the listener is called directly as a pick
			// would call it.
			panel.handleGenericObjectListener(panel.stationPickHandler, null);
		});
		assertEquals(100.0, panel.pickRegion.x2);
		// drawn counts pixels unlike the image's corner, so a count above zero means something was
		// painted.
		assertTrue(FwiImage.drawn(panel.resultView.getCanvas().getImage()) > 0);
		assertTrue(FwiImage.drawn(panel.profilePanel.getPlot(0).getImage()) > 0);

		// a click on the map selects the nearest hole, whose section the section views show
		SwingUtilities.invokeAndWait(() -> {
			// (90, 10) lies nearer hole 2 at (100, 0) than hole 1 at (0, 0), so hole 2 is
			// selected.
			panel.shotPickHandler.worldX = 90;
			panel.shotPickHandler.worldY = 10;
			panel.handleGenericObjectListener(panel.shotPickHandler, null);
		});
		assertEquals(2, model.section.hole);
		assertEquals(20.0, model.section.depths[149]);
	}

	@Test
	void importPageStopsOnItsHiddenColumnNames(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		File shots = new File(home.toFile(), "shots.txt");
		// The header names three entries while the data row has five values; the page lists the
		// header's entries.
		Files.writeString(shots.toPath(), "Station Depth Time\n1 0 0 10 10\n");
		project.click(StaticsMenu.class, 5, false);
		UpholePanel panel = StaticsProject.find(project.window.getContentPane(), UpholePanel.class);

		// the shot import shows the page over the file's header entries before it reads the shots
		choose(panel.importShotsButton, shots);
		UpholeSelectionWidget page = StaticsProject.waitFor(UpholeSelectionWidget.class);
		UpholeConfig config = page.config;
		assertEquals(List.of("Station", "Depth", "Time"), config.entries);
		// Nothing is imported while the page is showing.
		assertTrue(project.context.getUpholeModel().layers.isEmpty());
		// ten numbered rows; the page's id, name, value and flag columns have hidden names, which coincide, so they
		// are one column (UpholeSelectionWidget.java:52-55) and no entry can be mapped to a role: Finish renames none
		assertEquals(10, page.memoryTable.row_count());
		// Rows are numbered from 0, so row 9 holds 9.
		assertEquals(9, page.memoryTable.getInt(9, page.idColumn));
		assertEquals(page.idColumn, page.flagColumn);
		assertTrue(page.isPageValid());
		endWizard(page, "Finish");
		assertEquals(List.of("Station", "Depth", "Time"), config.entries);
		// After Finish the import reads the file's one data row, adding one layer.
		assertEquals(1, project.context.getUpholeModel().layers.size(), "the import goes on after the page");
	}

	/* pixels drawn on a canvas image */
	static class FwiImage
	{
		static int drawn(java.awt.image.BufferedImage image)
		{
			// The top-left pixel is taken as background. Every pixel that differs from it counts
			// as drawn, so a plot that also paints that corner would be counted wrongly.
			int background = image.getRGB(0, 0), count = 0;
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					count += image.getRGB(x, y) != background ? 1 : 0;
			return count;
		}
	}
}
