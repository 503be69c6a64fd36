/*
 * Runs the delay-time menu's layer tools on a project that DelayProject.open makes in the
 * temporary folder. Each test clicks one item through DelayTimeUi and then reads the station
 * tables, the project files and the captured error stream. A job that may still run after the
 * click is awaited with waitUntil. Other jobs are judged by the stack frames they leave on
 * System.err, which DelayTimeUi collects in a buffer.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.SoldeBex.Data.Table_Abstract;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The delay-time menu's layer tools (LayerType) and the layers map (DisplayLayers), on a project made here. */
class DelayTimeLayerToolsTest
{
	DelayTimeUi ui;

	@AfterEach
	void close() throws Exception
	{
		if (ui != null)
			ui.close();
	}

	/**
	 * Polls up to 300 times at 50 ms, about 15 seconds, then asserts once more, so a timeout fails
	 * with the given message.
	 */
	static void waitUntil(BooleanSupplier done, String what) throws Exception
	{
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean(), what);
	}

	@Test
	void lineTableUpdateStoresTheLineVelocities(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "lines");
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.panelMenu.tableItem, false);
		// The click can return while the update still runs, so the history file is awaited before
		// any velocity is read.
		File history = new File(context.projectPath(), "History.txt");
		waitUntil(history::isFile, "the update writes the project history when it is done");
		// the picks of line 1 (inline bin 1, the receivers) lie on t = 10 ms + offset / 2000 m/s: its stations take 2000;
		// the shots, in inline bin 3, keep their 2500
		for (int row = 0; row < 4; row++)
			assertEquals(2000.0, DelayTimeUi.value(context.receiverTable(), row, "Vel1"), 1e-3);
		for (int row = 0; row < 2; row++)
			assertEquals(2500.0, DelayTimeUi.value(context.shotTable(), row, "Vel1"));
		assertFalse(context.hasUnsavedChanges(), "the tables are written to the project");
	}

	@Test
	void segyExportStopsAtItsHiddenFileName(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "segy");
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.panelMenu.segyItem, false);
		// The message dialog is recognised by the JOptionPane as its first content component;
		// dispose closes it so that no window is left on screen.
		JDialog error = DelayTimeUi.waitFor(JDialog.class, d -> d.getContentPane().getComponent(0) instanceof JOptionPane);
		SwingUtilities.invokeAndWait(error::dispose);
		// the grids of the layers are built; the file name (strings[13], DelayTimeSegyExport.java:126) is hidden,
		// so the SEG-Y file would be the project folder itself and cannot be made (line 138)
		assertTrue(ui.errors().contains("DelayTimeSegyExport.execute(DelayTimeSegyExport.java:138)"), ui.errors());
		// Counts the .sgy files in the project folder; zero means no file was written.
		assertEquals(0, new File(context.projectPath()).listFiles(f -> f.getName().endsWith(".sgy")).length);
	}

	@Test
	void applyDialogStopsBeforeItShows(@TempDir Path home) throws Exception
	{
		DelayProject.open(home, "apply");
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.panelMenu.applyItem, false);
		// the dialog lists the trace-table columns, then stops at DelayTimeApplyDialog.java:143 (layout constraint
		// labels[4] is ""), before it is made modal and shown: no delay grid can be applied
		assertTrue(ui.errors().contains("cannot add to layout: unknown constraint") && ui.errors().contains("DelayTimeApplyDialog.<init>"), ui.errors());
		// Every open window is checked, so no DelayTimeApplyDialog may be showing after the click.
		for (java.awt.Window open : java.awt.Window.getWindows())
			assertFalse(open instanceof DelayTimeApplyDialog && open.isShowing());
	}

	@Test
	void offsetColumnsTakeTheHiddenNames(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "offsets");
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.panelMenu.offsetItem, false);
		// the larger and the smaller offset go to columns whose names (STRINGS[3], STRINGS[2]) are both hidden: one
		// column "" that keeps the smaller; with no anisotropy the two are the same
		Table_Abstract receivers = context.receiverTable();
		assertTrue(receivers.column_exists(""));
		for (int row = 0; row < 4; row++)
		{
			// The expected value simplifies to vA: mid² + vB²·bottom² = (0.001·dt·vB)²·vB²/(vB² −
			// vA²), so mid·vB divided by its root is vA. For row 0, dt = 5: mid ≈ 3.090, bottom =
			// 0.005, and 7725 / 12.876 ≈ 600. Every row therefore expects 600.
			double dt = 5.0 + row, vA = 600.0, vB = 2500.0;
			double mid = 0.001 * dt * vB * vA / Math.sqrt(vB * vB - vA * vA);
			double bottom = 0.001 * dt;
			assertEquals(mid * vB / Math.sqrt(mid * mid + vB * vB * bottom * bottom), DelayTimeUi.value(receivers, row, ""), 1e-9);
		}
	}

	@Test
	void interpolatedPointsStopAtTheirHiddenNames(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "points");
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.reportItem, false);
		// DisplayLayers is the panel that the report item lays into the main window.
		DisplayLayers layers = DelayTimeUi.find(ui.window.getContentPane(), DisplayLayers.class, p -> true);
		assertEquals(2, layers.layerCombo.getItemCount(), "one delay column per layer of the model");
		PlotCanvas canvas = layers.map.getCanvas();
		// The click is dispatched straight to the canvas at its centre with BUTTON1, on the event
		// thread, so the map's listener sees a left click.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, canvas.getWidth() / 2, canvas.getHeight() / 2, 1, false, MouseEvent.BUTTON1)));
		assertEquals(1, layers.interpolator.getPointCount(), "a left click adds a point");
		// the point file's root element name (STRINGS[8], DelayTimeInterpolator.java:471) is hidden: the point is not kept
		assertTrue(ui.errors().contains("DelayTimeInterpolator.saveToFile"), ui.errors());
		// LayerType.pointFile names the file that would keep the points; it must not exist.
		assertFalse(new File(LayerType.pointFile()).exists());

		DelayTimeUi.click(ui.menu.panelMenu.pointsItem, false);
		// the interpolated column is read at the stations' positions, whose column names (STRINGS[15], STRINGS[4],
		// lines 345 and 346) are hidden: the weathering velocities stay
		assertTrue(ui.errors().contains("DelayTimeInterpolator.addInterpolatedColumn"), ui.errors());
		assertEquals(600.0, DelayTimeUi.value(context.shotTable(), 0, "Vel0"));
	}
}
