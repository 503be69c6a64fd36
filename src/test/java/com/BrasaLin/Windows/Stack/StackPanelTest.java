/*
 * Runs the stack panel end to end on the StackProject data. A stack named velocity is typed into
 * the chooser and read from a one-line text file, and the semblance settings are typed into the
 * fields. A simulated click on the stack's point on the basemap then makes the view gather the
 * traces of that bin and compute their semblance. The checks find the velocity row with the
 * highest semblance at the reflection time.
 */
package com.BrasaLin.Windows.Stack;

import com.BrasaLin.Windows.Refraction.Database.DatabaseMenuTest;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stack panel from StackMenu on the main window: a stack is chosen and its
 * file opened, a click on its point on the basemap gathers the traces of that
 * bin, and the view shows the gather's semblance, which peaks at the velocity
 * of the reflection. The panel's settings file name is a hidden string
 * (StackPanel:147), so its fields are not bound and start empty; they are
 * typed in.
 */
class StackPanelTest
{
	@Test
	void aClickOnTheStackShowsTheSemblanceOfItsBin(@TempDir Path home) throws Exception
	{
		StackProject.open(home, "stack");
		File stackFile = home.resolve("velocity.txt").toFile();
		// One line holds one point, as the count of 1 after opening confirms.
		Files.writeString(stackFile.toPath(), "500 0 0 2000 1000 2000\n");

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		try
		{
			JMenu menu = DatabaseMenuTest.menuOf(window.getJMenuBar(), StackMenu.class);
			// The count includes separators, since JMenu lists them as null items.
			assertEquals(12, menu.getItemCount(), "nine items and three separators");
			SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
			StackPanel panel = GliTestProject.find(window.getContentPane(), StackPanel.class);
			assertNotNull(panel, "the shots item shows the stack panel");

			// the stack: a new name typed in the chooser, then its file opened
			SwingUtilities.invokeAndWait(() -> panel.sourceChooser.combo.setSelectedItem("velocity"));
			assertEquals("velocity", panel.sourceChooser.getSelectedKey());
			StackProject.choose(() -> panel.openButton.doClick(), stackFile);
			assertEquals(1, panel.stackManager.getStack("velocity").count());

			SwingUtilities.invokeAndWait(() -> {
				// 21 velocities from 1000 to 3000 m/s are 100 m/s apart, so row 10 is 2000 m/s,
				// the project's VELOCITY.
				panel.minVelocityField.setText("1000");
				panel.maxVelocityField.setText("3000");
				panel.traceCountField.setText("21");
				panel.minOffsetField.setText("0");
				panel.maxOffsetField.setText("2000");
				panel.stepField.setText("4");
				panel.sampleField.setText("20");
				panel.minTimeField.setText("0");
				panel.maxTimeField.setText("800");
			});

			// a click on the stack's point as the basemap draws it
			SwingUtilities.invokeAndWait(() -> {
				PlotCanvas canvas = panel.stackWidget.getCanvas();
				// The image is drawn first, so that toPixelX and toPixelY use the scale of the
				// basemap as drawn.
				canvas.getImage();
				int px = canvas.toPixelX(500.0);
				int py = canvas.toPixelY(0.0);
				// The handler is called directly rather than through the event queue, so the click
				// is fully handled before invokeAndWait returns.
				panel.clickHandler.mouseClicked(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, px, py, 1, false, MouseEvent.BUTTON1));
			});
			assertNotNull(panel.stackManager.getStack("velocity").location, "the point is selected");
			// All ten traces have their midpoint at x = 500, so the one bin holds every trace of
			// the project.
			assertEquals(10, panel.stackView.getEnsemble().traceCount(), "the ten traces of the bin at x = 500");
			float[][] semblance = panel.stackView.getSemblance();
			assertEquals(21, semblance.length);
			// Finds the velocity row with the largest semblance in column 100, which at 4 ms a
			// sample is 400 ms, the project's T0.
			int best = 0;
			for (int v = 1; v < semblance.length; v++)
				if (semblance[v][100] > semblance[best][100])
					best = v;
			assertEquals(10, best, "at 400 ms the semblance peaks at 2000 m/s");
			// A value above 0.8 shows a sharp peak, not merely the largest of a flat row.
			assertTrue(semblance[best][100] > 0.8f);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}
}
