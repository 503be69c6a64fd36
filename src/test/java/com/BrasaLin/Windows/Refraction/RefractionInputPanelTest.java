/*
 * Writes a project with two shots along y = 0 and two receivers along y = 50, opens it and the
 * main window, then clicks RefractionMenu's last item to show the velocity basemap panel. One
 * event-thread task types 2000 into the speed field and clicks compute; the test then reads the
 * plot canvas image at world points (0, 0) and (100, 50) and expects the two ends of the colour
 * scale there. The finally block disposes the window and closes the database, so a failed check
 * still cleans up.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Refraction.Database.DatabaseWindowsTest;
import com.BrasaLin.Windows.Refraction.Database.DatabaseMenuTest;
import com.BrasaLin.Windows.Refraction.Database.RefractionMenu;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RefractionMenu's velocity basemap item shows the panel; its compute button times the survey grid's nodes through the surface layer at the velocity typed, and maps them. */
class RefractionInputPanelTest
{
	@Test
	void mapsTheTimesThroughTheSurfaceLayer(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "map1");
		assertTrue(project.mkdirs());
		// the surface layer is 10 thick along y = 0 and 40 thick along y = 50
		DatabaseWindowsTest.saveStations(new File(project, "Shots.table"), "shots", new double[][] { { 1, 0, 0, 100, 90 }, { 2, 100, 0, 100, 90 } });
		DatabaseWindowsTest.saveStations(new File(project, "Receivers.table"), "receivers", new double[][] { { 7, 0, 50, 100, 60 }, { 8, 100, 50, 100, 60 } });
		RefractionContext.getInstance().openProject("map1");
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		try
		{
			JMenu menu = DatabaseMenuTest.menuOf(window.getJMenuBar(), RefractionMenu.class);
			// The basemap item is taken as the menu's last, so an item added after it would change
			// what this clicks.
			SwingUtilities.invokeAndWait(() -> menu.getItem(menu.getItemCount() - 1).doClick());
			// The one-element array lets the event-thread lambda below reach the panel found here.
			RefractionInputPanel[] made = { GliTestProject.find(window.getContentPane(), RefractionInputPanel.class) };
			assertNotNull(made[0], "the menu item shows the velocity basemap panel");
			SwingUtilities.invokeAndWait(() -> {
				made[0].speedField.setText("2000");
				made[0].computeButton.doClick();
			});
			// the two station layers are read from database tables of hidden names (RefractionInputPanel.java:119, :122) and stay empty
			PlotCanvas canvas = made[0].mapPanel.getCanvas();
			// Thickness over speed gives the times: 10 / 2000 = 0.005 s and 40 / 2000 = 0.02 s,
			// the least and the most on the map, which is why they fall on the ends of the colour
			// scale.
			BufferedImage image = canvas.getImage();
			// 5 ms at y = 0, the least time, is blue; 20 ms at y = 50, the most, is red
			assertEquals(Color.blue.getRGB(), image.getRGB(canvas.toPixelX(0), canvas.toPixelY(0)));
			assertEquals(Color.red.getRGB(), image.getRGB(canvas.toPixelX(100), canvas.toPixelY(50)));
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.dispose());
			RefractionContext.getInstance().closeDatabase();
		}
	}
}
