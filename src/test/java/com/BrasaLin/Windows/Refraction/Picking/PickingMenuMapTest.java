/*
 * Opens the pick-list window from the picking menu and drives its map canvas with synthetic mouse
 * events and its offset-bin panel with button clicks. A Messenger listener keeps the data of every
 * Bin3DSelected message, and the count of those tells which gestures reached the project. The
 * bin-plane click is checked against the grid cell that the context's GridConversion computes for
 * the same world point. Polygon and drag gestures, and the offset-bin scan, are checked to leave
 * the project region and the bin list empty.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pick-list window from the picking menu: the basemap picker (PickPlaneWidget) and the offset-bin list
 * (PickingPanel). The stations are read from the project database with hidden SQL (PickPlaneWidget.java:353), so the
 * map has no station layers and only the bin plane's click reaches the project.
 */
class PickingMenuMapTest extends PickingMenuSupport
{
	/**
	 * Sends a left-button mouse event straight to the canvas on the event thread and waits for it;
	 * time and modifiers are zero, with the given id, position and click count.
	 */
	static void mouse(PlotCanvas canvas, int id, int x, int y, int clicks) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, 0, 0, x, y, clicks, false, MouseEvent.BUTTON1)));
	}

	@Test
	void clickDragPolygonAndOffsetBins(@TempDir Path home) throws Exception
	{
		open(home, "map");
		click(menu.layerItem, false);
		PickListWindow list = find(window, PickListWindow.class);
		List<Object> bins = new ArrayList<>();
		Messenger.singleton().addListener((message, sender, data) -> {
			if (message == Messenger.Message.Bin3DSelected)
				bins.add(data);
		});

		// a click on the bin plane of a 3D project: the grid cell of the clicked point is broadcast
		SwingUtilities.invokeAndWait(() -> list.planeChoice.setSelectedItem(PickPlaneEnum.Bin));
		assertEquals(PickPlaneEnum.Bin, list.map.pickPlane);
		PlotCanvas canvas = list.map.getPlot().getCanvas();
		// One click at (20, 30) must give exactly one Bin3DSelected message.
		mouse(canvas, MouseEvent.MOUSE_CLICKED, 20, 30, 1);
		assertEquals(1, bins.size());
		// Feeding the picked world point back into the grid conversion yields the expected cell;
		// the message data must be an int array of inline and crossline from min.
		context.getGridConversion().setWorldLocation(list.map.getPickWorldX(), list.map.getPickWorldY());
		assertArrayEquals(new int[] { context.getGridConversion().inlineFromMin, context.getGridConversion().crosslineFromMin }, (int[]) bins.get(0));

		// the polygon and drag modes are chosen by name in the mode list, whose names are all hidden
		// (PickPlaneWidget.java:728-755): choosing either keeps the first mode, so a drawn polygon or a
		// drag is taken as clicks and the project polygon stays empty
		for (int mode = 1; mode < list.map.modeCombo.getItemCount(); mode++)
		{
			int chosen = mode;
			SwingUtilities.invokeAndWait(() -> list.map.modeCombo.setSelectedIndex(chosen));
			assertEquals(0, list.map.modeCombo.getSelectedIndex());
		}
		// Three single clicks, one double click, then press-drag-release: in the first mode each
		// of the four clicks broadcasts a bin and the drag has no click event, so 1 + 4 = 5.
		for (int[] corner : new int[][] { { 10, 10 }, { 60, 10 }, { 40, 50 } })
			mouse(canvas, MouseEvent.MOUSE_CLICKED, corner[0], corner[1], 1);
		mouse(canvas, MouseEvent.MOUSE_CLICKED, 40, 50, 2);
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 10, 10, 1);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, 50, 40, 1);
		mouse(canvas, MouseEvent.MOUSE_RELEASED, 50, 40, 1);
		assertFalse(context.getRegion().isDefined());
		assertEquals(5, bins.size());

		// offset bins: the scan projects the stations on the database axis with hidden column names and stops in
		// TraceTableScanner, so the list stays empty and previous / next have nothing to move to
		SwingUtilities.invokeAndWait(list.bins.computeButton::doClick);
		assertEquals(0, list.bins.model.getRowCount());
		SwingUtilities.invokeAndWait(list.bins.nextButton::doClick);
		assertEquals(-1, list.bins.tableWidget.getTable().getSelectedRow());
		assertTrue(errors.toString().contains("PickingPanel$PickScanner.scanTraces"), errors.toString());
	}
}
